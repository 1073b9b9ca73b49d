/*
 * Shows the signed-in user's profile as a one-column list under a header with name and account,
 * and runs password change and sign-out from that list. onCreate builds a reusable bottom sheet
 * for the password form and a success alert. onCreateView reads the stored user data through
 * AuthService, fills the adapter with titles from a string array, and handles taps at positions 2
 * and 3. onClick handles the sheet's buttons: it checks the three fields, then sends the change
 * through UserService behind a wait dialog. Each sign-out ends by clearing saved login data,
 * setting RESULT_OK and finishing the host activity.
 */
package com.velnevik.siruab_android_2018.sign

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.userinfoModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.AboutMeAdapter
import com.velnevik.siruab_android_2018.services.api.UserService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AboutMeFragment: Fragment(),View.OnClickListener{
    /**
     * Built once in onCreate and reused on every open. Fields are cleared only on cancel, so text
     * from a failed submission is still there when the sheet reopens.
     */
    var bottomChangerDialog: BottomSheetDialog? = null
    /**
     * Not cancelable, so the user must press OK, and OK signs them out.
     */
    var showAlert : AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //初始化 Bottom Sheet Dialog
        bottomChangerDialog = BottomSheetDialog(context!!,R.style.BottomSheetEdit)
        bottomChangerDialog?.setContentView(R.layout.bottom_sheets_chang_password)
        // Both sheet buttons share this fragment as their listener, and onClick tells them apart
        // by view id.
        bottomChangerDialog?.findViewById<Button?>(R.id.bottom_changer_pw_sublim)?.setOnClickListener(this)
        bottomChangerDialog?.findViewById<Button?>(R.id.bottom_changer_pw_cancel)?.setOnClickListener(this)


        //定義通知視窗
        showAlert=AlertDialog.Builder(context)
                .setTitle(R.string.successmessage)
                .setMessage(R.string.dialog_changer_password_success)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    //刪除Token 回首頁
                    val authService=AuthService()
                    // The token is deleted only when one is stored, but the saved login data is
                    // cleared either way.
                    if(authService.getToken(context!!)!=null) AuthService().deleteToken(context!!)
                    // The saved login holds the old password, so it is cleared too.
                    AuthService().clearLogginData()
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
                .create()

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        mRecyclerView.layoutManager = GridLayoutManager(context, 1)


        val authService= AuthService()
        // If getUserData returns null, no adapter is set and the list shows nothing, not even the
        // header.
        val mData=authService.getUserData(context!!)   //個人資料 model
        val arrTitle=ArrayList<String>()
        // If resources are unavailable, the title list stays empty.
        context?.resources?.getStringArray(R.array.aboutMe)?.let { arrTitle.addAll(it) }  //按鈕內容


        //初始化畫面 資料 & 監聽
        if(mData!=null){
            val mAdapter= AboutMeAdapter(mData,arrTitle)

            mAdapter.setOnItemClickListener { adapter, view, position ->
                run {
                    // Only positions 2 and 3 react; taps at any other position are ignored.
                    when(position){
                        2-> {
                            // The old-password field gets focus before the sheet shows, so typing
                            // starts there.
                            bottomChangerDialog?.findViewById<EditText?>(R.id.bottom_changer_pw_oldPW)?.requestFocus()
                            bottomChangerDialog?.show()
                        }
                        3-> {
                            //刪除Token & 資料 回首頁
                            val authService=AuthService()
                            // Unlike the alert's OK path, this deletes the token without first
                            // checking that one exists.
                            authService.deleteToken(context!!)
                            AuthService().clearLogginData()
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        }
                    }
                }
            }
            mAdapter.setHeaderView(setHeader(mRecyclerView,mData))
            mRecyclerView.adapter= mAdapter
            mRecyclerView.addItemDecoration(SpaceItemDecoration(0, 10,0, 10))
        }

        return view
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bottom_changer_pw_cancel->{
                clearBottomText()
                bottomChangerDialog?.dismiss()}

            R.id.bottom_changer_pw_sublim->{
                val oldPW=bottomChangerDialog?.findViewById<EditText?>(R.id.bottom_changer_pw_oldPW)?.text.toString()
                val newPW=bottomChangerDialog?.findViewById<EditText?>(R.id.bottom_changer_pw_new)?.text.toString()
                val againPW=bottomChangerDialog?.findViewById<EditText?>(R.id.bottom_changer_pw_new_again)?.text.toString()

                // Checks run in order and stop at the first failure. For example, old "a", new
                // "b", repeat "" fails the third check, because "" differs from "b".
                when{

                    oldPW.isEmpty()-> DialogManager.getInstance().showMessageDialogGenerator(context!!,DialogTitle.Warning,getString(R.string.changer_pw_error_oldPW))

                    newPW.isEmpty()-> DialogManager.getInstance().showMessageDialogGenerator(context!!,DialogTitle.Warning,getString(R.string.changer_pw_error_newPW))

                    newPW!=againPW-> DialogManager.getInstance().showMessageDialogGenerator(context!!,DialogTitle.Warning,getString(R.string.changer_pw_error_againPW))


                    else->{
                        // The wait dialog opens before the request and closes first in the
                        // callback, whatever the outcome.
                        DialogManager.getInstance().showWaitDialog(context!!)

                        UserService.getInstance().editPersonalPassword(context!!,oldPW,newPW){ isSuccessful, errorMessage ->
                            DialogManager.getInstance().closeWaitDialog()
                            // The sheet is dismissed on success and on failure alike, so the user
                            // must reopen it to retry.
                            bottomChangerDialog?.dismiss()
                            when {
                                // 成功
                                isSuccessful -> GlobalScope.launch(Dispatchers.Main) { showAlert?.show() }
                                // A fragment detached meanwhile (screen rotated or left) has no
                                // context and shows nothing.
                                errorMessage != null -> context?.let {
                                    // The server's errorMessage only selects this branch; the user
                                    // sees the fixed failure string instead.
                                    DialogManager.getInstance().showMessageDialogGenerator(it,DialogTitle.Warning,it.getString(R.string.dialog_changer_password_fail))
                                }
                                else -> context?.let { DialogManager.getInstance().showMessageDialogGenerator(it,DialogTitle.Failure,"Error") }
                            }
                        }
                    }
                }
            }


        }
    }

    /**
     * Setting null empties each field, leaving the sheet blank for its next use.
     */
    private fun clearBottomText(){
        bottomChangerDialog?.findViewById<EditText?>(R.id.bottom_changer_pw_oldPW)?.setText(null)
        bottomChangerDialog?.findViewById<EditText?>(R.id.bottom_changer_pw_new)?.setText(null)
        bottomChangerDialog?.findViewById<EditText?>(R.id.bottom_changer_pw_new_again)?.setText(null)
    }


    /**
     * The header is inflated against the RecyclerView but not attached, so it takes the list's
     * layout params. The adapter places it through setHeaderView.
     */
    private fun setHeader(mRecyclerView: RecyclerView,model: userinfoModel):View {
        val headView = LayoutInflater.from(context)
                .inflate(R.layout.recyclerview_aboutme_header,mRecyclerView,false)


        headView.findViewById<TextView?>(R.id.aboutme_name)!!.text=model.displayName                         //使用者名稱
        // The account line is the localized prefix followed directly by userName, with no
        // separator added.
        headView.findViewById<TextView?>(R.id.aboutme_account)!!.text=getString(R.string.sign_aboutme_account)+model.userName //使用者帳號


        return headView
    }


}
