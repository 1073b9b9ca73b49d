/*
 * Shows the first closing-case tab: either a plain text or the title of a matched response code,
 * plus a submit button. newInstance packs the arguments, onCreate unpacks them into fields,
 * onCreateView fills the text, and onClick sends the case identifiers. Depending on closeType, it
 * closes the case or requests closure. On success the host activity gets RESULT_OK and finishes.
 * On failure an error dialog is shown.
 */
package com.velnevik.siruab_android_2018.customersupport.closingCase

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ResponseDFragment : Fragment(), View.OnClickListener{
    /**
     * These fields are set only from the arguments in onCreate and are read later by onCreateView
     * and onClick.
     */
    private var identifiers : String? = null
    private val responseCodes = arrayListOf<Int>()
    private var  showText :String?= null
    private var closeType = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { b ->
            identifiers = b.getString("EXTRA_ID")
            b.getIntegerArrayList("EXTRA_LIST")?.let {
                responseCodes.addAll(it)
            }
            showText = b.getString("EXTRA_STR")
            closeType = b.getBoolean("EXTRA_TYPE")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.fragment_response_d, container, false)
        // With no codes, the raw text is shown as is. A null text leaves the view empty, and no
        // request is made.
        if (responseCodes.size == 0){
            val textView = layout.findViewById<TextView>(R.id.closing_case_textview)
            textView.text = showText
        }
        else {
            DialogManager.instance.showWaitDialog( context!!)


            SupperortCustomersAPIService.instance.fetchResponseCodes { reasonCodes ->
                DialogManager.instance.closeWaitDialog()

                // The callback arrives on Dispatchers.IO, so the text is set on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                // Every code is compared with every fetched reason, and the text is overwritten on
                // each match, so the last matching code wins. For example, codes [3,7] with both
                // found show the title of 7. With no match or null reasons, the layout's own text
                // stays.
                for (x in responseCodes) {
                    reasonCodes?.run {
                        this.forEach { c ->
                            if (x == c.typeId) {
                                layout.findViewById<TextView>(R.id.closing_case_textview).text = "Processes Results: " + c.title
                            }
                        }
                    }
                }
                }
            }
        }

        // The listener is set in both branches, so submitting does not wait for the code titles.
        layout.findViewById<Button>(R.id.closing_case_submit).setOnClickListener(this)

        return layout

    }

    override fun onClick(v: View?) {

        when(v?.id){
            R.id.closing_case_submit -> {

                // Without identifiers, a tap does nothing: no dialog and no request.
                identifiers?.let {
                    DialogManager.instance.showWaitDialog(context!!)
                    // Both calls report a Boolean success, and both are handled the same way. Only
                    // the endpoint differs.
                    if(closeType){
                        SupperortCustomersAPIService.instance.closingCase(context!!, it){
                            DialogManager.instance.closeWaitDialog()
                            if(it){
                                // RESULT_OK tells the caller the case went through before this
                                // screen closes.
                                getActivity()?.setResult(RESULT_OK)
                                getActivity()?.finish()
                            } else {
                                // A screen left before the reply has no context to show the error in.
                                DialogManager.instance.showMessageDialogGenerator(context ?: return@closingCase, DialogTitle.Failure, "Error")
                            }

                        }
                    }else {
                        SupperortCustomersAPIService.instance.reqClosingCase(context!!, it){
                            DialogManager.instance.closeWaitDialog()
                            if(it){
                                getActivity()?.setResult(RESULT_OK)
                                getActivity()?.finish()
                            } else {
                                DialogManager.instance.showMessageDialogGenerator(context ?: return@reqClosingCase, DialogTitle.Failure, "Error")
                            }

                        }
                    }
                }
            }

        }

    }


    /**
     * Builds the fragment with its arguments Bundle, which is the only way the fields above get
     * their values.
     */
    companion object {
        @JvmStatic
        fun newInstance(id:String, codes : ArrayList<Int>,show:String?, cloType:Boolean) =
            ResponseDFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_ID", id)
                    putSerializable("EXTRA_LIST", codes)
                    // A null text is stored as null and read back as null in onCreate.
                    putString("EXTRA_STR", show)
                    putBoolean("EXTRA_TYPE", cloType)
                }
            }
    }
}
