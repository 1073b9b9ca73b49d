/*
 * Binds RegistTitleData rows of a registration form and picks each row's layout and binding from
 * its item type: title and content, a date button, or a spinner. Spinner choices are not stored on
 * the rows. The two selection listeners post positions into posSpinner and countryIndex, and each
 * bind reads those values back into the Spinner. addSpinnerList changes the user row's choices,
 * sets posSpinner and forces a full rebind.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp

class RegistBaseDataAdapter(list: ArrayList<RegistTitleData> = arrayListOf())
    : BaseMultiItemQuickAdapter<RegistTitleData, BaseViewHolder>(list) {

    /**
     * Types ONLY_CONTENT, SHOW_DATE and SELECT_MONTH share one layout and differ only in what
     * convert shows in it.
     */
    init {
        addItemType(RegistTitleData.ONLY_CONTENT, R.layout.component_regist_item)
        addItemType(RegistTitleData.SHOW_DATE, R.layout.component_regist_item)
        addItemType(RegistTitleData.SHOW_SPINNER, R.layout.component_regist_spinner)
        addItemType(RegistTitleData.SELECT_MONTH, R.layout.component_regist_item)
    }

    /**
     * Last chosen position in the SPINNER_USER spinner, written by spinnerListener and
     * addSpinnerList. It is null until the first selection, and then a bind leaves the spinner
     * where setAdapter put it.
     */
    val posSpinner = MutableLiveData<Int>()
    /**
     * Read-only view of posSpinner for observers outside the adapter.
     */
    val getposSpinner: LiveData<Int>
        get() = posSpinner

    /**
     * Works like posSpinner for the SPINNER_COUNTRY spinner. Every country row shares this single
     * value.
     */
    val countryIndex = MutableLiveData<Int>()
    val getCountryIndex: LiveData<Int>
        get() = countryIndex

    override fun convert(helper: BaseViewHolder, item: RegistTitleData) {
        when (item.type) {
            RegistTitleData.ONLY_CONTENT -> {
                helper.setText(R.id.registTitle, item.titleName)
                helper.setText(R.id.registContent, item.registContent)
                helper.setGone(R.id.registContent, true)
                // Same binding as SHOW_DATE, except the date button gets false and no click
                // listener.
                helper.setGone(R.id.selectDateButton, false)
            }
            RegistTitleData.SHOW_DATE -> {
                helper.setText(R.id.registTitle, item.titleName)
                helper.setText(R.id.registContent, item.registContent)
                helper.setGone(R.id.registContent, true)
                helper.setGone(R.id.selectDateButton, true)
                // Clicks on the button go to the adapter's item child click listener, which gets
                // the row position.
                helper.addOnClickListener(R.id.selectDateButton)
            }
            RegistTitleData.SHOW_SPINNER -> {
                helper.setText(R.id.registTitle, item.titleName)

                // A fresh ArrayAdapter is built on every bind, so the row shows spinnerList as it
                // is at that time. setAdapter resets the choice to the first entry, so the row's
                // last posted choice is selected again below.
                val adapter = ArrayAdapter(SirubaApp.context,R.layout.component_textview,item.spinnerList)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                val view = helper.getView<Spinner>(R.id.registSpinner)

                with(view) {
                    setAdapter(adapter)
                    prompt = item.spinnerTitle
                }
                // A row with NO_SPINNER gets no listener and no restored choice.
                when (item.spinnerType) {
                    RegistTitleData.SPINNER_COUNTRY -> {
                        // Each bind attaches a new listener object, which replaces the spinner's
                        // previous one.
                        helper.setOnItemSelectedClickListener(R.id.registSpinner, countrySpinnerListener())
                        countryIndex.value?.let { view.setSelection(it) }
                    }
                    RegistTitleData.SPINNER_USER -> {
                        helper.setOnItemSelectedClickListener(R.id.registSpinner, spinnerListener())
                        posSpinner.value?.let { view.setSelection(it) }
                    }
                }
            }
            // Binds exactly like SHOW_DATE, so only item.type tells the two apart.
            RegistTitleData.SELECT_MONTH -> {
                helper.setText(R.id.registTitle, item.titleName)
                helper.setText(R.id.registContent, item.registContent)
                helper.setGone(R.id.registContent, true)
                helper.setGone(R.id.selectDateButton, true)
                helper.addOnClickListener(R.id.selectDateButton)
            }
        }
    }

    /**
     * Inserts at index 0 of the first SPINNER_USER row only and makes the new entry the choice.
     * Does nothing if no such row exists.
     */
    fun addSpinnerList(item: String) {
        // For a user row holding [A, B], addSpinnerList("C") leaves [C, A, B]. posSpinner becomes
        // 0, so the rebind from notifyDataSetChanged selects C.
        data.find {
            it.type == RegistTitleData.SHOW_SPINNER &&
                    it.spinnerType == RegistTitleData.SPINNER_USER
        }?.run {
            spinnerList.add(0, item)
            // This uses value, not postValue, so the choice is set before the rebind below reads
            // it. Because of that, this method must run on the main thread.
            posSpinner.value = 0
            notifyDataSetChanged()
        }
    }

    private fun spinnerListener() = object : AdapterView.OnItemSelectedListener {
        // Clearing the selection leaves the stored position unchanged.
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // postValue hands the position to the main thread later, so a read right after this
            // call can still see the old value.
            posSpinner.postValue(position)
        }
    }

    private fun countrySpinnerListener() = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Posts the country position the same way. The SPINNER_COUNTRY row restores this value
            // on its next bind.
            countryIndex.postValue(position)
        }
    }
}
