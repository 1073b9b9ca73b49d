/*
 * Sends what the other tabs stored in the activity-scoped SupportDealerViewModel through one
 * SupperortCustomersAPIService call, chosen by the model's type. A wait dialog opens before the
 * call, and finishSend closes it from each branch's callback. finishSend runs its work on the main
 * thread whatever thread the callback arrives on, and on success it closes the activity.
 */
package com.velnevik.siruab_android_2018.customersupport.dealerSolving

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportDealerViewModel
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Submits what the other tabs put in the view model, by type: 0 solves a support context as the
 * dealer, 1 is the dealer's answer to a request/recommendation, 2 the staff's answer to one.
 * On success the activity closes with RESULT_OK.
 */
class SendFragment : Fragment() {

    /**
     * When this is null, tapping send does nothing: no dialog opens and no call is made.
     */
    private var viewModel: SupportDealerViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportDealerViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_send, container, false)
        view.findViewById<Button>(R.id.send_button).setOnClickListener {
            viewModel?.let {
                // The dialog stays open until finishSend closes it.
                DialogManager.getInstance().showWaitDialog(context!!)
                val service = SupperortCustomersAPIService.getInstance()
                when (it.type) {
                    // result == true treats a null result as failure.
                    it.CONTENT_DEALER -> service.dealerSovingIssues(context!!, it.id, it.process, it.code, it.responseOtherText) { result -> finishSend(result == true) }
                    it.RESPONSE_DEALER -> service.dealerResponse(context!!, it.id, it.process) { result -> finishSend(result) }
                    it.RESPONSE_STAFF -> {
                        // The QA department answers with its proposal, any other staff position
                        // with the technical determination.
                        if (AuthService().getUserData(context!!)?.positionIdentifier == QA_POSITION) {
                            service.staffResponse(context!!, it.id, null, it.process) { result -> finishSend(result) }
                        } else {
                            service.staffResponse(context!!, it.id, it.process, null) { result -> finishSend(result) }
                        }
                    }
                }
            }
        }
        return view
    }

    /**
     * Every send path ends here with a plain success flag.
     */
    private fun finishSend(success: Boolean) {
        // Dispatchers.Main moves the dialog and activity calls onto the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            DialogManager.getInstance().closeWaitDialog()
            if (success) {
                // On success the opener gets RESULT_OK. On failure the activity stays open and
                // keeps the typed text, so the user can send again.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            } else {
                // If the fragment has already detached, context is null and the error message is
                // skipped.
                context?.let { DialogManager.getInstance().showMessageDialogGenerator(it, DialogTitle.Failure, "Error") }
            }
        }
    }

    companion object {
        /**
         * Compared with the stored user's positionIdentifier in the staff branch.
         */
        const val QA_POSITION = "1bd48e55-c86c-4395-9ae0-478fffa00c91"
    }
}
