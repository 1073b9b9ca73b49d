/*
 * Ends the product registration flow: it inflates the result layout and makes its finish button
 * close the hosting activity, so the registration screens go with it.
 */
package com.velnevik.siruab_android_2018.product.registration

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.velnevik.siruab_android_2018.R

import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Shown after the registration record was accepted; the only way on is closing the registration.
 */
class RegistrationResultFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_registration_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound here because the button exists only after onCreateView has returned the inflated
        // layout; if the fragment is detached, activity is null and the tap does nothing.
        view.find<Button>(R.id.btn_finish).onClick {
            activity?.finish()
        }
    }
}
