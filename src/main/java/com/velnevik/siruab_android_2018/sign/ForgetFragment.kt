/*
 * Runs the password-reset step of signing in. When the submit button is tapped, the typed account
 * must be non-empty, or a warning dialog appears. Otherwise a wait dialog opens and the account
 * goes to UserService.forget. Its callback closes the wait dialog and picks one of three outcomes:
 * success, a failure with a message, or a bare failure. On success it shows the non-cancelable
 * alert built in onCreate, whose OK button finishes the host activity.
 */
package com.velnevik.siruab_android_2018.sign

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.services.api.UserService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ForgetFragment : Fragment() {

    /**
     * Built once in onCreate, before any view exists, so each success reuses the same dialog
     * instance and only its message changes.
     */
    private var showAlert: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setCancelable(false) leaves the OK button as the only way out, so a successful reset
        // always ends by finishing the activity.
        showAlert = AlertDialog.Builder(this.context)
                .setTitle(R.string.successmessage)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    activity?.finish()
                }
                .create()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_forget, container, false)

        view.findViewById<Button>(R.id.forget_sub).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This reads the locally inflated view, which is the same view the fragment's view
                // property returns once onCreateView has returned.
                if (view.findViewById<EditText>(R.id.forget_account).text.isEmpty()) {
                    // context!! throws if the fragment is detached when the click or callback
                    // runs; every dialog call here needs an attached fragment.
                    DialogManager.getInstance().showMessageDialogGenerator(this@ForgetFragment.context!!,
                            DialogTitle.Warning,
                            getString(R.string.forget_account))
                } else {
                    DialogManager.getInstance().showWaitDialog(this@ForgetFragment.context!!)
                    UserService.getInstance().forget(
                            this@ForgetFragment.context!!,
                            this@ForgetFragment.view!!.findViewById<EditText>(R.id.forget_account).text.toString(),
                            { result, message ->
                                DialogManager.getInstance().closeWaitDialog()
                                // A true result wins even if a message is also present; the
                                // message only selects the localized failure text over the literal
                                // "ERROR".
                                when {
                                    result -> {
                                        // The message is set before show is queued, so the dialog
                                        // opens with the success text already in place.
                                        showAlert?.setMessage(getString(R.string.accPassword))
                                        // Only show is posted to the main dispatcher; the dialog's
                                        // contents are set on whatever thread the callback runs.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            showAlert?.show()
                                        }
                                    }
                                    message != null -> {
                                        DialogManager.getInstance().showMessageDialogGenerator(this@ForgetFragment.context!!,
                                                DialogTitle.Failure,
                                                getString(R.string.forget_dialog_fail))
                                    }
                                    else -> {
                                        DialogManager.getInstance().showMessageDialogGenerator(this@ForgetFragment.context!!,
                                                DialogTitle.Failure,
                                                "ERROR")
                                    }
                                }
                            }
                    )
                }
            }
        })

        return view
    }
}
