/*
 * Sends the sold-record registration that the registration tabs build up to the server. It shares
 * a RegistSoldViewModel scoped to the host activity, and its observers copy the latest base user
 * data, company name and country list into fields. Pressing send converts the stored country name
 * to its code and attaches the company. When at least one product is listed, it calls
 * AddRegistSoldRecord while a wait dialog shows. The result callback moves to the main thread to
 * close the dialog, clear the products on success and report the outcome.
 */
package com.velnevik.siruab_android_2018.registSoldRecord

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.BaseUserModel
import com.velnevik.siruab_android_2018.models.CountryModel
import com.velnevik.siruab_android_2018.registSoldRecord.viewmodel.RegistSoldViewModel
import com.velnevik.siruab_android_2018.services.api.product.ProductAPIService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegistSendFragment : Fragment() {

    var base: BaseUserModel? = null
    var company: String = ""
    lateinit var viewModel: RegistSoldViewModel
    /**
     * Replaced wholesale on each country list update. A null list leaves it empty.
     */
    val countryList = ArrayList<CountryModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to requireActivity() gives this fragment the same view model instance as the
        // other tabs in that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(RegistSoldViewModel::class.java)
        // The observers use the fragment as lifecycle owner, so these fields only update while it
        // is at least started.
        viewModel.getBaseData.observe(this, Observer {
            base = it
        })

        viewModel.getCompany.observe(this, Observer {
            company = it?:""
        })

        viewModel.getCountryList.observe(this, Observer {
            countryList.clear()
            countryList.addAll(it?: ArrayList())
        })

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_send, container, false)
        view.findViewById<Button>(R.id.send_button).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // With no base data received yet, a press does nothing.
                    base?.let {
                        // Matches the stored value against each country's tw or en name and swaps
                        // in that country's code. For example, an entry with en "Japan" and code
                        // "JP" turns "Japan" into "JP". A value matching no name passes through
                        // unchanged.
                        it.customContry = countryList.firstOrNull { e -> e.tw == it.customContry || e.en == it.customContry}?.code?:it.customContry
                        it.customCorporation = company

                        if(viewModel.product.size > 0){
                            DialogManager.instance.showWaitDialog(context)

                            ProductAPIService.instance.AddRegistSoldRecord(
                                it,viewModel.product,
                                {
                                    // Inside this callback, it is the request result, not the base
                                    // data. Anything but true counts as failure, including null.
                                    if(it == true){
                                        // The UI calls are posted to the main thread because the
                                        // callback may arrive on another thread.
                                        GlobalScope.launch(Dispatchers.Main){
                                            DialogManager.instance.closeWaitDialog()
                                            // An empty list resets the shared product list after a
                                            // successful send.
                                            viewModel.addListProduct(arrayListOf())
                                            // No message once the screen is gone (context is null).
                                            context?.let { c -> DialogManager.instance.showMessageDialogGenerator(c,
                                                DialogTitle.Success,
                                                SirubaApp.getContext().getString(R.string.registCompleted)) }

                                        }

                                    }else{
                                        GlobalScope.launch(Dispatchers.Main){
                                            DialogManager.instance.closeWaitDialog()
                                            context?.let { c -> DialogManager.instance.showMessageDialogGenerator(c,
                                                DialogTitle.Failure,
                                                SirubaApp.getContext().getString(R.string.registFailed)) }
                                        }
                                    }
                                })

                        }else{
                            // The product check runs before any request, so an empty list only
                            // shows this warning.
                            DialogManager.instance.showMessageDialogGenerator(context!!,
                                DialogTitle.Warning,
                                "No Product")
                        }

                    }

                }

            })


        return view
    }


}
