/*
 * Shows the details of one support case (SupportContextContentModel) or one request/recommend item
 * (ReqOrRecReceiveModel), built from the arguments newInstance stores and onCreate reads back, and
 * offers two actions on it. For userType 0, onCreate also requests translations of the description
 * texts into shared fields, and a tap on the item block swaps those translations in and out.
 * onCreateView fills the header and item sections, then uses the status, userType and position
 * GUIDs to decide whether the reply and transfer buttons show and what the transfer button says.
 * The reply button opens a child activity with request code FINSH_NUMBER, and a RESULT_OK answer
 * closes the host activity. The transfer button leads through a dialog to transfer, which posts
 * the transfer and closes the host activity on success.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.DealerSovingActivity
import com.velnevik.siruab_android_2018.customersupport.qaSupport.SupportQaActivity
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.models.userinfoModel
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.android.synthetic.main.fragment_details_details.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray

class SupportCardDetailsDetailsFragment : Fragment(), View.OnClickListener {

    /**
     * The case shown, if any; when it is null, setTranslation and setItemUI fall back to the
     * request item in reContent, and setHeaderUI hides the header.
     */
    private var supportContext: SupportContextContentModel? = null
    private var problems: String? = null
    private var reContent: ReqOrRecReceiveModel? = null
    /**
     * Read once in onCreate; only userType 0 and 1 can get the action buttons, and
     * positionIdentifier picks the transfer button's label and target.
     */
    private var userData: userinfoModel? = null

    companion object {
        /**
         * The "type" extra DealerSovingActivity reads, with the values of SupportDealerViewModel.
         */
        const val CONTENT_DEALER = 0
        const val RESPONSE_DEALER = 1
        const val RESPONSE_STAFF = 2
        @JvmStatic
        fun newInstance(
            support: SupportContextContentModel?,
            problems: String?,
            recModel: ReqOrRecReceiveModel?
        ): SupportCardDetailsDetailsFragment {
            // These keys must match the ones read back in onCreate. problems is stored as a
            // Serializable but read with getString, which works because it is a String.
            val bundle = Bundle()
            bundle.putSerializable("EXTRA_SupportContext", support)
            bundle.putSerializable("EXTRA_SupportType", problems)
            bundle.putSerializable("EXTRA_RE", recModel)
            val fragment = SupportCardDetailsDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Request code for both child activities started by the reply button; onActivityResult matches
     * it.
     */
    val FINSH_NUMBER = 9

    /**
     * Original (Ch) and translated (En) texts of the description and the dealer note;
     * setTranslation fills them and the item-block tap swaps the views between each pair. They
     * stay empty unless userType is 0.
     */
    private var desCh: String = ""
    private var desEn: String = ""
    private var dealerCh: String = ""
    private var dealerEn: String = ""

    /**
     * Status descriptions for which onCreateView hides both action buttons.
     */
    private val typeCodeNameNoShow = arrayListOf("TransferringOrder", "ClosingCase")

    /**
     * Position GUIDs compared with the user's positionIdentifier and with the position of the
     * first status entry. Indexes 0 and 1 are each other's transfer targets, index 3 is the only
     * status position under which userType 1 may act, and a user at index 2 gets no transfer
     * button.
     */
    val positionId = arrayOf(
        "4b5e1c17-503b-4a04-a28a-4b69df7d1b0b",
        "032c5907-f5b5-4eb4-9ebf-b8df70055820",
        "1bd48e55-c86c-4395-9ae0-478fffa00c91",
        "45488fc7-7fbe-404b-99f9-f9af5107d0a7"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keys match those written by newInstance; a missing or wrong-typed value leaves the field
        // null through the safe casts.
        arguments?.apply {
            supportContext = getSerializable("EXTRA_SupportContext") as? SupportContextContentModel
            problems = getString("EXTRA_SupportType")
            reContent = getSerializable("EXTRA_RE") as? ReqOrRecReceiveModel
        }

        // A null user or any userType other than 0 skips translation, leaving the En fields empty.
        userData = AuthService().getUserData(context!!)
        if (userData?.userType == 0)
            setTranslation()
    }

    private fun setTranslation() {
        // The case's description and dealer note are sent for translation separately; each
        // callback stores the translation or, when it is null, the original text, so the toggle
        // then swaps between equal strings.
        supportContext?.let {
            desCh = it.contextProblem
            dealerCh = it.dealerTransferOrderDescription

            // Shown only when a text is sent for translation, as only its callback closes it.
            if (!desCh.isNullOrEmpty() || !dealerCh.isNullOrEmpty())
                DialogManager.getInstance().showWaitDialog(context!!)

            if (!desCh.isNullOrEmpty()) {
                SupperortCustomersAPIService.getInstance().getTranslation(
                    context!!,
                    desCh
                ) { result ->
                    DialogManager.getInstance().closeWaitDialog()
                    if (result != null)
                        desEn = result
                    else
                        desEn = desCh
                }
            }

            if (!dealerCh.isNullOrEmpty()) {
                SupperortCustomersAPIService.getInstance().getTranslation(
                    context!!,
                    dealerCh
                ) { result ->
                    DialogManager.getInstance().closeWaitDialog()
                    if (result != null)
                        dealerEn = result
                    else
                        dealerEn = dealerCh
                }
            }
        } ?: run {
            // Without a case, only the request item's contextDescription is translated, into the
            // dealer pair, because setItemUI shows it in the distributor row.
            reContent?.let {
                dealerCh = it.contextDescription

                if (!dealerCh.isNullOrEmpty()) {
                    SupperortCustomersAPIService.getInstance().getTranslation(
                        context!!,
                        dealerCh
                    ) { result ->
                        DialogManager.getInstance().closeWaitDialog()
                        if (result != null)
                            dealerEn = result
                        else
                            dealerEn = dealerCh
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Header and item sections are filled before any visibility check, so the early returns
        // below still leave them populated.
        val view = inflater.inflate(R.layout.fragment_details_details, container, false)

        setHeaderUI(view)
        setItemUI(view)

        // Action buttons appear only when the case (or the request item) has a status description
        // that is not "TransferringOrder" or "ClosingCase". A null description also hides them.
        val statusDescription = supportContext?.statusDescription ?: reContent?.statusDescription
        if ((typeCodeNameNoShow.firstOrNull { it == statusDescription } == null) &&
            statusDescription != null
        ) {
            // Only userType 0 and 1 get past this point; any other type, or no user, gets both
            // buttons INVISIBLE.
            if (userData?.userType == 0 || userData?.userType == 1) {

                // For userType 1 the first status entry decides: a position other than
                // positionId[3] hides the buttons, checked for the case and then for the request
                // item. A null status list or null position lets the check pass.
                if (userData?.userType == 1 &&
                    supportContext?.contextStatus?.get(0)?.positionGuid != null &&
                    supportContext?.contextStatus?.get(0)?.positionGuid != positionId[3]
                ) {
                    view.details_rf_button_case.visibility = View.INVISIBLE
                    view.details_original_factory.visibility = View.INVISIBLE
                    return view
                }

                if (userData?.userType == 1 &&
                    reContent?.reqOrRecommendStatus?.get(0)?.positionGuid != null &&
                    reContent?.reqOrRecommendStatus?.get(0)?.positionGuid != positionId[3]
                ) {
                    view.details_rf_button_case.visibility = View.INVISIBLE
                    view.details_original_factory.visibility = View.INVISIBLE
                    return view
                }

                // A first status code of 2 on either source also hides the buttons for userType 1.
                // These returns leave the click listeners unset.
                if (userData?.userType == 1 &&
                    (supportContext?.contextStatus?.get(0)?.statusCode == 2 ||
                            reContent?.reqOrRecommendStatus?.get(0)?.statusCode == 2)
                ) {
                    view.details_rf_button_case.visibility = View.INVISIBLE
                    view.details_original_factory.visibility = View.INVISIBLE
                    return view
                }

                // From here the user is type 0, or type 1 with an allowed status; this is the only
                // path that sets the listeners.
                view.details_rf_button_case.visibility = View.VISIBLE
                view.details_original_factory.visibility = View.VISIBLE

                view.details_rf_button_case.setOnClickListener(this)
                view.details_original_factory.setOnClickListener(this)

                // The user's own position sets the transfer button: positionId[0] and [1] get
                // their own labels, [1] loses the button for request items, [2] always loses it,
                // and [3] or any other position keeps the layout's default label.
                val userPosition = userData?.positionIdentifier
                when {
                    userPosition == positionId[0] -> view.details_original_factory.text =
                        getString(R.string.back_Original_factory_tec)
                    userPosition == positionId[1] -> {
                        view.details_original_factory.text = getString(R.string.back_Original_factory_elcc)
                        if (reContent != null) {
                            view.details_original_factory.visibility = View.GONE
                        }
                    }
                    userPosition == positionId[2] -> view.details_original_factory.visibility = View.GONE
                    userPosition == positionId[3] -> {
                    }
                }

            } else {
                view.details_rf_button_case.visibility = View.INVISIBLE
                view.details_original_factory.visibility = View.INVISIBLE
            }
        } else {
            view.details_rf_button_case.visibility = View.INVISIBLE
            view.details_original_factory.visibility = View.INVISIBLE
        }

        return view
    }

    private fun setHeaderUI(view: View) {
        supportContext?.let {
            // contextBarCode holds a JSON array whose entries are joined with commas, e.g.
            // ["A1","B2"] becomes "A1,B2". JSONArray throws JSONException for text that is not an
            // array, and an empty string leaves the layout's text.
            if (it.contextBarCode.isNotEmpty()) {
                val jsonArray = JSONArray(it.contextBarCode)
                var BarCodeString = ""
                for (i in 0 until jsonArray.length()) {
                    BarCodeString += if (i > 0)
                        "," + jsonArray[i]
                    else
                        jsonArray[i]
                }

                view.details_detils_MFGNo_context.text = BarCodeString
            }

            // The header shows the problem text from getProblemCode as HTML; a null lookup hides
            // the whole header, as a missing case does.
            AuthService().getProblemCode(context!!, it.contextProblemType)?.let { Problem ->
                when (Build.VERSION.SDK_INT) {
                    in 0..Build.VERSION_CODES.M -> {
                        // API 23 and below use the one-argument fromHtml; the overload with a mode
                        // exists only from API 24.
                        view.details_details_Problems_context.text = Html.fromHtml(Problem)
                    }
                    else -> {
                        view.details_details_Problems_context.text = Html.fromHtml(Problem, Html.FROM_HTML_MODE_LEGACY)
                    }
                }
            } ?: run {
                view.include_header.visibility = View.GONE
            }
        } ?: run {
            view.include_header.visibility = View.GONE
        }
    }

    private fun setItemUI(view: View) {

        supportContext?.apply {
            view.details_details_item_details_context.text = problems

            // The description row starts with the original text, which the toggle below compares
            // with desCh.
            view.details_details_items_description_context.text = contextProblem

            // No dealer note hides both the distributor value and its title.
            if (dealerTransferOrderDescription.isNullOrEmpty()) {
                view.details_details_items_distributor_context.visibility = View.GONE
                view.details_details_items_distributor_title.visibility = View.GONE
            } else {
                view.details_details_items_distributor_context.text = dealerTransferOrderDescription
            }
        } ?: run {
            // For a request item the case-only layout is hidden and the distributor row shows the
            // item's contextDescription, the same text setTranslation puts in dealerCh.
            view.showLayout.visibility = View.GONE
            view.details_details_items_distributor_context.text = reContent?.contextDescription
        }

        if (userData?.userType == 0) {
            // Each tap flips both rows independently: a row whose text equals its Ch value shows
            // the En value, anything else goes back to Ch. E.g. description "X" with desCh "X" and
            // desEn "Y" shows "Y", then "X" on the next tap. Only userType 0, whose translations
            // were requested, gets this listener.
            view.include_item.setOnClickListener {
                if (view.details_details_items_description_context.text.toString() == desCh) {
                    view.details_details_items_description_context.text = desEn
                } else {
                    view.details_details_items_description_context.text = desCh
                }

                if (view.details_details_items_distributor_context.text.toString() == dealerCh) {
                    view.details_details_items_distributor_context.text = dealerEn
                } else {
                    view.details_details_items_distributor_context.text = dealerCh
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either child activity answering RESULT_OK to request FINSH_NUMBER closes the host
        // activity; any other result keeps this screen.
        if (requestCode == FINSH_NUMBER && resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    // 回复案件或转交原厂
    override fun onClick(v: View?) {
        // Reply button: the user is read again from AuthService, and the pair of userType and
        // source picks the target. Type 0 with a case opens SupportQaActivity with its identifier
        // and reasonDescription; the other three pairs open DealerSovingActivity with the matching
        // type extra; other user types do nothing.
        when (v?.id) {
            R.id.details_rf_button_case -> {
                AuthService().getUserData(context!!)?.also { userinfo ->
                    val userType = userinfo.userType
                    if (userType == 0 && supportContext != null) {
                        val intent = Intent(context, SupportQaActivity::class.java).apply {
                            putExtra("identifier", this@SupportCardDetailsDetailsFragment.supportContext?.identifier)
                            putExtra("Des", this@SupportCardDetailsDetailsFragment.supportContext?.reasonDescription)
                        }

                        // startActivityForResult runs in a coroutine on Dispatchers.Main, so the
                        // child starts on the main thread with FINSH_NUMBER as its request code.
                        GlobalScope.launch(Dispatchers.Main) {
                            startActivityForResult(intent, FINSH_NUMBER)
                        }
                    } else if (userType == 1 && supportContext != null) {
                        val intent = Intent(context, DealerSovingActivity::class.java).apply {
                            putExtra("identifier", supportContext?.identifier)
                            putExtra("type", CONTENT_DEALER)
                        }

                        GlobalScope.launch(Dispatchers.Main) {
                            startActivityForResult(intent, FINSH_NUMBER)
                        }
                    } else if (userType == 0 && reContent != null) {
                        val intent = Intent(context, DealerSovingActivity::class.java).apply {
                            putExtra("identifier", reContent?.identifier)
                            putExtra("type", RESPONSE_STAFF)
                        }

                        GlobalScope.launch(Dispatchers.Main) {
                            startActivityForResult(intent, FINSH_NUMBER)
                        }
                    } else if (userType == 1 && reContent != null) {
                        val intent = Intent(context, DealerSovingActivity::class.java).apply {
                            putExtra("identifier", reContent?.identifier)
                            putExtra("type", RESPONSE_DEALER)
                        }

                        GlobalScope.launch(Dispatchers.Main) {
                            startActivityForResult(intent, FINSH_NUMBER)
                        }
                    }
                }

            }
            // Transfer button: the case path and the request-item path run independently, and the
            // warning shows only when both sources are null.
            R.id.details_original_factory -> {
                supportContext?.let { support ->
                    val userPosition = userData?.positionIdentifier
                    // Users at positionId[0] and [1] transfer to each other after a plain
                    // confirmation, with an empty comment.
                    when (userPosition) {
                        positionId[0] -> {
                            showAlertDialog(
                                R.string.dialog_transfer_mes_1,
                                support.identifier,
                                positionId[1]
                            )
                        }
                        positionId[1] -> {
                            showAlertDialog(
                                R.string.dialog_transfer_mes_0,
                                support.identifier,
                                positionId[0]
                            )
                        }
                        else -> {
                            // Other positions choose the target from contextProblemType: with no
                            // "6" anywhere it goes to positionId[1], otherwise to positionId[0].
                            // E.g. "2,3" gives [1], and "2,16" gives [0] because indexOf also
                            // finds the digit inside "16".
                            val targetStr: String =
                                if (support.contextProblemType.indexOf("6") < 0) {
                                    positionId[1]
                                } else {
                                    positionId[0]
                                }

                            // These positions must enter a comment; an empty or null entry shows a
                            // warning and transfers nothing.
                            DialogManager.getInstance().editAlertDialog(
                                context!!,
                                R.string.dialog_transferIssues, R.string.dialog_ok
                            ) { result ->
                                if (result.isNullOrEmpty()) {
                                    DialogManager.getInstance().showMessageDialogGenerator(
                                        context!!,
                                        DialogTitle.Warning,
                                        getString(R.string.dialog_transferIssues)
                                    )
                                } else {
                                    transfer(
                                        support.identifier,
                                        targetStr,
                                        result
                                    )
                                }

                            }
                        }
                    }
                }

                // A request item always goes to positionId[1], and only with a non-empty comment.
                reContent?.let { recContent ->
                    DialogManager.getInstance().editAlertDialog(
                        context!!,
                        R.string.dialog_transferIssues, R.string.dialog_ok
                    ) { result ->
                        if (result.isNullOrEmpty()) {
                            DialogManager.getInstance().showMessageDialogGenerator(
                                context!!,
                                DialogTitle.Warning,
                                getString(R.string.dialog_transferIssues)
                            )
                        } else {
                            transfer(
                                recContent.identifier,
                                positionId[1],
                                result
                            )
                        }
                    }
                }

                if (supportContext == null && reContent == null) {
                    DialogManager.getInstance().showMessageDialogGenerator(
                        context!!,
                        DialogTitle.Warning,
                        "Exception Error"
                    )
                }
            }
        }
    }

    fun transfer(id: String, positionGuid: String, comments: String) {
        // The wait dialog opens before either call and each callback closes it. Cases go through
        // transferIssues with an array, request items through tranferResponse with a list.
        DialogManager.getInstance().showWaitDialog(context!!)
        supportContext?.let {
            SupperortCustomersAPIService.getInstance().transferIssues(
                context!!,
                arrayOf(id),
                positionGuid,
                comments
            ) { result ->
                DialogManager.getInstance().closeWaitDialog()
                // Success closes the host activity; on failure the message shows only if the
                // fragment still has a context, otherwise the callback just returns.
                if (result) {
                    activity?.finish()
                } else {
                    DialogManager.getInstance().showMessageDialogGenerator(
                        context ?: return@transferIssues,
                        DialogTitle.Failure,
                        "Error"
                    )
                }
            }
        }

        reContent?.let {
            SupperortCustomersAPIService.getInstance().tranferResponse(
                context!!,
                arrayListOf(id),
                positionGuid,
                comments
            ) { result ->
                DialogManager.getInstance().closeWaitDialog()
                if (result) {
                    activity?.finish()
                } else {
                    DialogManager.getInstance().showMessageDialogGenerator(
                        context ?: return@tranferResponse,
                        DialogTitle.Failure,
                        "Error"
                    )
                }
            }
        }
    }

    private fun showAlertDialog(mes: Int, id: String, position: String) {
        // Confirmation for the direct transfer between positionId[0] and [1]: Cancel does nothing,
        // OK calls transfer with an empty comment.
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_transfer_title)
            .setMessage(mes)
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                transfer(id, position, "")
            }.show()
    }
}
