/*
 * A read-only page: the reason reply from the activity-scoped SupportQAViewModel is copied into a
 * TextView once, when the view is built. The value is not observed, so a later change in the model
 * shows only after the view is rebuilt.
 */
package com.velnevik.siruab_android_2018.customersupport.qaSupport

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel

/**
 * Shows the reason description the case already carries (the "Des" extra), read only.
 */
class TSdeptFragment : Fragment() {

    private var viewModel: SupportQAViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_text_show, container, false)
        // With no model, null is passed, and the TextView shows nothing.
        view.findViewById<TextView>(R.id.text_show_textView).text = viewModel?.getResonReply()
        return view
    }
}
