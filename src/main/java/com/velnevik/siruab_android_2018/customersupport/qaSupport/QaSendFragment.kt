/*
 * Sends the QA answer collected in the shared SupportQAViewModel. The send button builds a
 * SolvingIssuesModel from the view model's getters and shows a wait dialog. With no photos or
 * videos it posts at once; otherwise uploadObj first uploads the media and pairs each returned
 * file with a generated key, then posts. StaffSolvingIssues closes the wait dialog, and on success
 * it sets RESULT_OK and finishes the activity. A failed upload or post shows a failure dialog and
 * leaves the user on the screen.
 */
package com.velnevik.siruab_android_2018.customersupport.qaSupport

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel
import com.velnevik.siruab_android_2018.models.ResponseFilesModel
import com.velnevik.siruab_android_2018.models.SolvingIssuesModel.ResponseFile
import com.velnevik.siruab_android_2018.models.SolvingIssuesModel.SolvingIssuesModel
import com.velnevik.siruab_android_2018.models.UpFileModel
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class QaSendFragment : Fragment() {


    /**
     * The same activity-scoped instance that MaterialNumberFragment fills, fetched in onCreate.
     */
    private var viewModel: SupportQAViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_send, container, false)

        val btnSubmit = view.findViewById<Button>(R.id.send_button)
        btnSubmit.setOnClickListener {

            viewModel?.let {
                // The response code and the responsibility are each wrapped in a one-element list,
                // and the response-file list starts empty because uploaded files are passed
                // separately as data.
                val result = SolvingIssuesModel(it.getId(), it.getmateriaNumber(), it.getNotes(), it.getReasonCodeNumber(), it.getReply(), arrayListOf(it.getResponseCodeNumber()),
                        it.getProcessRely(), ArrayList<ResponseFile>(), arrayListOf(it.getResponibility()))

                Log.d("TAG model", result.toString())
                // Shown before either branch; it is closed in the StaffSolvingIssues callback or
                // in the upload-failure path.
                DialogManager.getInstance().showWaitDialog(context!!)
                if (it.getPhotoList().size <= 0 && it.getVideoList().size <= 0){
                    // With no media the upload step is skipped and data is null.
                    StaffSolvingIssues(result, null)
                }else{
                    uploadObj(result)
                }


            }
        }

        return view
    }


    private fun uploadObj(result: SolvingIssuesModel){

        val mediaArray = ArrayList<UpFileModel>()
        val videoArray = ArrayList<UpFileModel>()
        // A millisecond timestamp shared by every key in one submission; the QP and QV prefixes
        // keep photo and video keys apart, for example nowStr+"QP0" for the first photo and
        // nowStr+"QV1" for the second video.
        val nowStr = SimpleDateFormat("yyyyMMddHHmmssSSS").format((Date()))

        viewModel?.let {
            for ((index: Int, file: String) in it.getPhotoList().withIndex()) {
                val key = "QP$index"
                mediaArray.add(UpFileModel(nowStr+key, file))
            }
            for ((index: Int, file: String) in it.getVideoList().withIndex()) {
                val key = "QV$index"
                videoArray.add(UpFileModel(nowStr+key, file))
            }
        }

        if (mediaArray.size > 0 || videoArray.size > 0){

            val data = ArrayList<ResponseFilesModel>()
            SupperortCustomersAPIService.getInstance().uploadObj(context!!, mediaArray, videoArray) { files ->
                if (files != null) {
                    // Uploaded files come back with the photos first, followed by the videos
                    for ((index: Int, up: UpFileModel) in mediaArray.withIndex()){
                        // Pairing is by position, which relies on files holding at least one entry
                        // per uploaded item. With two photos and one video, files[0] and files[1]
                        // go to the photo keys and files[2] goes to the video key.
                        data.add(ResponseFilesModel(up.key, files[index]))
                    }
                    for ((index: Int, up: UpFileModel) in videoArray.withIndex()){
                        data.add(ResponseFilesModel(up.key, files[mediaArray.size+index]))
                    }

                    Log.d("TAG data",data.toString())
                    StaffSolvingIssues(result, data)
                } else {
                    // The wait dialog is closed here because StaffSolvingIssues, which would close
                    // it, is never reached.
                    DialogManager.getInstance().closeWaitDialog()
                    DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Failure, "file Error")
                }
            }
        }
    }

    /**
     * data is null when nothing was uploaded, and otherwise holds one key-to-file pair per photo
     * and video.
     */
    private fun StaffSolvingIssues(result: SolvingIssuesModel, data: ArrayList<ResponseFilesModel>?){
        SupperortCustomersAPIService.getInstance().StaffSolvingIssues(context!!, result, data) {
            DialogManager.getInstance().closeWaitDialog()

            // Only a result equal to true counts as success; any other value shows the error
            // dialog.
            if (it == true){
                // RESULT_OK tells the activity that started this one that the submission went
                // through.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }else {
                DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Failure, "Error")
            }
        }
    }




}
