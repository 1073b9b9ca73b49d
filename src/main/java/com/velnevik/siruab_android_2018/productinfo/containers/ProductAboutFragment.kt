/*
 * Shows the "about" page for one product as a single-column list. newInstance packs up to three
 * serializable models into the fragment arguments, and onCreate reads them back into fields.
 * onCreateView then builds a RecyclerView whose ProductAboutAdapter gets either the public or the
 * private info, plus the image, a header row and a vertical divider decoration.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.productModels.ProductImg
import com.velnevik.siruab_android_2018.models.productModels.ProductInfoModel
import com.velnevik.siruab_android_2018.models.productModels.ProductPrivateInfoModel
import com.velnevik.siruab_android_2018.services.adapter.ProductAboutAdapter
import com.velnevik.siruab_android_2018.services.shared.ItemDecoration

class ProductAboutFragment  : Fragment(){

    /**
     * Set only from the arguments in onCreate. It is null when the key is missing or holds another
     * type, because of the as? casts.
     */
    private var productInfo: ProductInfoModel? = null
    private var productPrivateInfo: ProductPrivateInfoModel? = null
    private var productImg: ProductImg? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones written in newInstance. A mismatch leaves the field null,
        // so its adapter branch never runs.
        productInfo = arguments?.getSerializable("EXTRA_ProductInfoModel") as? ProductInfoModel
        productPrivateInfo = arguments?.getSerializable("EXTRA_ProductPrivate") as? ProductPrivateInfoModel
        productImg = arguments?.getSerializable("EXTRA_ProductImage") as? ProductImg
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        // A grid with one column lays the rows out like a vertical list.
        recyclerView.layoutManager = GridLayoutManager(context, 1)
        // Public product info takes precedence over private product info
        productInfo?.let {
            val adapter = ProductAboutAdapter(context!!, it, null, productImg)
            val recyclerHeader = LayoutInflater.from(context).inflate(R.layout.recyclerview_about_header,recyclerView, false)
            adapter.setHeaderView(recyclerHeader)
            recyclerView.adapter = adapter

        } ?:productPrivateInfo?.let {
            // Reached only when productInfo is null, so the adapter gets null for the public slot.
            // When both models are null, neither branch runs and the RecyclerView gets no adapter;
            // only the decoration below is added.
            val adapter = ProductAboutAdapter(context!!, null, it, productImg)
            val recyclerHeader = LayoutInflater.from(context).inflate(R.layout.recyclerview_about_header,recyclerView, false)
            adapter.setHeaderView(recyclerHeader)
            recyclerView.adapter = adapter
        }
        // The decoration is added whichever branch ran, including when none did.
        val itemDecoration = ItemDecoration()
        itemDecoration.itemDecoration(context!!, LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(itemDecoration)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance (
            productInfoModel: ProductInfoModel?,
            productPrivateInfoModel: ProductPrivateInfoModel?,
            productImg: ProductImg?): ProductAboutFragment {
            val fragment = ProductAboutFragment()
            val bundle = Bundle()
            // A null model is stored as a null value under its key, and onCreate reads it back as
            // a null field.
            bundle.putSerializable("EXTRA_ProductInfoModel", productInfoModel)
            bundle.putSerializable("EXTRA_ProductPrivate", productPrivateInfoModel)
            bundle.putSerializable("EXTRA_ProductImage", productImg)
            fragment.arguments = bundle
            return fragment
        }
    }

}
