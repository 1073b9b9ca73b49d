/*
 * Offers one shared helper that shows Android dialogs: list pickers that pass the chosen value to
 * a callback, a date picker limited to 30 days either side of today, and a loading dialog the user
 * cannot dismiss. The loading dialog is kept in a field, so showWaitDialog and closeWaitDialog
 * must be called on the same instance.
 */
package com.velnevik.siruab_android_2018.utils

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.DatePicker
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.RegistModel.ArvindInfoModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class DialogData {

    companion object {
        @get:JvmName("instance")
        val instance: DialogData by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogData()
        }
        fun getInstance() = instance
    }

    /**
     * Holds the dialog most recently shown by showWaitDialog; closeWaitDialog dismisses it but
     * leaves the reference in place.
     */
    var loadingDialog: AlertDialog? = null


    fun selectFactoryDialog(title: String, context: Context?, list: ArrayList<ArvindInfoModel>, itemClickEvent: (id: String) -> Unit) {
        val listName = ArrayList<String>();
        // Labels are built in list order, so the index the dialog reports also points at the
        // matching entry in list, whose factoryId is passed on.
        list.forEach { listName.add(it.userName.toString()) }
        AlertDialog.Builder(context)
                .setItems(listName.toTypedArray()) { _, i ->
                    val id = list[i].factoryId.toString()
                    itemClickEvent.invoke(id)
                }.show()
    }

    fun selectDialog(title: String, context: Context?, list: ArrayList<String>, itemClickEvent: (id: String) -> Unit) {
        AlertDialog.Builder(context)
                .setItems(list.toTypedArray()) { _, i ->
                    val id = list[i]
                    itemClickEvent.invoke(id)
                }.show()
    }

    /**
     * 日付選択Dialog（今日の前後30日まで選択可能）
     *
     * @param context : Activity Context
     * @param itemClickEvent : 選択した日付（yyyy.MM.dd）を受け取る
     */
    fun dateDialog(context: Context?, itemClickEvent: (selectDate: String) -> Unit) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_date, null)

        var theDay: String = ""
        var month: String? = null
        var date: String? = null
        val sdf = SimpleDateFormat("yyyy'.'MM'.'dd")
        val d = Date(System.currentTimeMillis())
        var currentDate: String = sdf.format(d)

        val calendar: Calendar = Calendar.getInstance()
        // 現在の日付
        calendar.time = sdf.parse(currentDate)
        calendar.add(Calendar.DAY_OF_MONTH, 30)
        view.findViewById<DatePicker>(R.id.calendar)
                .maxDate = calendar.timeInMillis

        val calendarMinDate: Calendar = Calendar.getInstance()
        calendarMinDate.time = sdf.parse(currentDate)
        calendarMinDate.add(Calendar.DAY_OF_MONTH, -30)
        view.findViewById<DatePicker>(R.id.calendar)
                .minDate = calendarMinDate.timeInMillis

        view.findViewById<DatePicker>(R.id.calendar)
                .setOnDateChangedListener { _, year, monthOfYear, dayOfMonth ->
                    month = if (monthOfYear + 1 < 10) {
                        "0${monthOfYear + 1}"
                    } else {
                        "${monthOfYear + 1}"
                    }
                    date = if (dayOfMonth < 10) {
                        "0$dayOfMonth"
                    } else {
                        dayOfMonth.toString()
                    }
                    theDay = "$year.${month}.${date}"

                }

        AlertDialog.Builder(context)
                .setPositiveButton(context?.getString(R.string.sure)) { _, _ ->
                    if (theDay == "") {
                        theDay = currentDate
                    }
                    itemClickEvent(theDay)
                    Log.d("dateDialog", theDay)
                }
                .setView(view).show()
    }

    fun showWaitDialog(context: Context?) {
        // The dialog cannot be cancelled by the user, so closeWaitDialog is the only way out. Each
        // call dismisses the stored dialog before replacing it, so none is left on screen.
        loadingDialog?.dismiss()
        loadingDialog = AlertDialog.Builder(context)
                .setView(R.layout.dialog_loading_fragment)
                .setCancelable(false)
                .show()
    }

    fun closeWaitDialog() {
        // Does nothing when no loading dialog has been shown.
        loadingDialog?.dismiss()
    }
}
