/*
 * Shows the fragment_product_false screen and holds a set of registration values while it is
 * shown. Each time the fragment resumes, it reloads those values from its arguments Bundle. The
 * btn_home button and the hardware Back key both call back(), which packs the values into a new
 * Bundle and navigates to the add-product destination. The img_home image closes the activity at
 * once, and btn_end closes it only after the user confirms.
 */
package com.velnevik.siruab_android_2018.product.registration

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.navigation.fragment.findNavController

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.registration.ProductInfoModel

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Argument keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProductFalseFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * These values are copied in from the arguments by getArgumentValue and sent on by back().
     */
    private var name: String = ""
    private var country: String = ""
    private var displayName: String = ""
    private var phoneNumber: String = ""
    private var address: String = ""
    private var factoryId: String = ""
    private var startDate: String = ""
    private var endDate: String = ""
    private var durationMonthString = ""
    private var durationString = ""
    private var list = arrayListOf<ProductInfoModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_false, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setListener(view)
    }

    /**
     * Reloading on every resume picks up whatever arguments the fragment holds when it becomes
     * visible again.
     */
    override fun onResume() {
        super.onResume()
        getArgumentValue()
    }

    private fun setListener(view: View) {
        view.find<ImageView>(R.id.img_home).onClick {
            activity?.finish()
        }
        view.find<Button>(R.id.btn_home).onClick {
            back()
        }
        // Only the positive button finishes the activity; the negative button just closes the
        // dialog and leaves the screen as it was.
        view.find<Button>(R.id.btn_end).onClick {

            AlertDialog
                .Builder(context)
                .setMessage(getString(R.string.if_closed))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    activity?.finish()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * The bundle uses the same keys that getArgumentValue reads, so each value travels under one
     * name.
     */
    private fun back() {
        val mBundle = bundleOf(
            "name" to name,
            "country" to country,
            "displayName" to displayName,
            "phoneNumber" to phoneNumber,
            "address" to address,
            "factoryId" to factoryId,
            "startDate" to startDate,
            "endDate" to endDate,
            "durationString" to durationString,
            "durationMonthString" to durationMonthString,
            "list" to list
        )

        findNavController().navigate(
            R.id.action_productFalseFragment_to_addProductFragment,
            mBundle
        )
    }

    /**
     * The view is only focusable and focused after this point, which lets the root view receive
     * hardware key events. The `!!` assumes onCreateView returned a view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN)
                if (keyCode == KeyEvent.KEYCODE_BACK) back()
            // The key-down that back() handled is consumed, so the default back handling does not
            // run as well.
            event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
        }

    }

    /**
     * A missing key or null arguments makes `toString()` yield the text "null". For example, an
     * absent "name" sets name to the four characters n-u-l-l, and back() then passes that text on.
     * The two duration fields use `?:` instead, so they fall back to an empty string.
     */
    private fun getArgumentValue() {
        name = arguments?.getString("name").toString()
        country = arguments?.getString("country").toString()
        displayName = arguments?.getString("displayName").toString()
        phoneNumber = arguments?.getString("phoneNumber").toString()
        address = arguments?.getString("address").toString()
        factoryId = arguments?.getString("factoryId").toString()
        startDate = arguments?.getString("startDate").toString()
        endDate = arguments?.getString("endDate").toString()
        durationMonthString = arguments?.getString("durationMonthString") ?: ""
        durationString = arguments?.getString("durationString") ?: ""
        // Without a "list" argument the current list is kept.
        list =
            arguments?.getSerializable("list") as? java.util.ArrayList<ProductInfoModel> ?: list
        // This logs the raw argument, which can be null even when list kept its earlier value.
        Log.d("getSerializable", "addList: ${arguments?.getSerializable("list")}")
        Log.d(
            "getArgumentValue",
            "name: $name country: $country displayName: $displayName phoneNumber: $phoneNumber address: $address factoryId: $factoryId startDate: $startDate endDate: $endDate durationMonthString: $durationMonthString durationString: $durationString list: $list"
        )
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProductFalseFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductFalseFragment().apply {
                // A fragment created here carries only these two keys, so getArgumentValue later
                // turns each text field into "null".
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
