/*
 * Builds the home screen as a single-column RecyclerView whose HomeAdapter carries two header
 * views: a banner carousel and a horizontal product strip. The banner header shows a wait dialog,
 * fetches banners from UserService, and on the main dispatcher loads the enabled images, starts
 * the carousel and closes the dialog. The product strip is filled from a locally built
 * SearchLogModel list. Tapping a strip item shows a wait dialog and hands that item's MFGNo to
 * ProductService.searchProductAndIntent.
 */
package com.velnevik.siruab_android_2018.home

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.SearchLogModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.home.HomeAdapter
import com.velnevik.siruab_android_2018.services.api.UserService
import com.velnevik.siruab_android_2018.services.business.product.ProductService
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.youth.banner.Banner

import extension.GlideImageLoader
import extension.toHttps

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    /**
     * Outer adapter that receives both header views in onCreateView.
     */
    private val myAdapter   = HomeAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        var view = inflater.inflate(R.layout.component_recyclerview,container,false)

        var mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)

        // A grid with span 1 lays the headers out as a plain vertical list.
        mRecyclerView.layoutManager = GridLayoutManager(context,1)

        // Header views are passed with indexes 0 and 1, which puts the banner above the product
        // strip.
        myAdapter.setHeaderView(setHeader(mRecyclerView),0)

        myAdapter.setHeaderView(setProduct(mRecyclerView),1)

        mRecyclerView.adapter = myAdapter

        return view
    }

    private fun setHeader(mRecyclerView: RecyclerView):View{

        var header = LayoutInflater.from(context).inflate(R.layout.recyclerview_home_header,mRecyclerView,false)

        var banner  = header.findViewById<Banner>(R.id.banner)

        banner?.setImageLoader(GlideImageLoader())

        // The dialog stays open until the fetchBanner callback reaches closeWaitDialog in the
        // coroutine below.
        DialogManager.getInstance().showWaitDialog(context)

        UserService.getInstance().fetchBanner {

            var banners = arrayListOf<Uri>()

            // The Banner view and the dialog are touched only inside this Main-dispatcher
            // coroutine.
            GlobalScope.launch (Dispatchers.Main) {
                // A null result skips the loop, so setImages gets an empty list, yet start and
                // closeWaitDialog still run. Disabled entries are filtered out before their URLs
                // are parsed.
                it?.filter {
                    it.isEnable
                }?.forEach {

                    // Each documentUrl goes through the toHttps extension before Uri.parse.
                    banners.add(Uri.parse(it.documentUrl.toHttps()))
                }

                banner?.setImages(banners)

                // The delay is set before start() so the first rotation already uses it.
                banner?.setDelayTime(5000)

                banner?.start()

                DialogManager.getInstance().closeWaitDialog()
            }
        }


        return header
    }

    private fun setProduct(mRecyclerView: RecyclerView):View{
        var seach_product = LayoutInflater.from(context).inflate(R.layout.component_recycler_horizontal,mRecyclerView,false)

        var productLayoutManager = GridLayoutManager(context,1)
        // Span 1 with horizontal orientation gives a single row that scrolls sideways.
        productLayoutManager.orientation = GridLayoutManager.HORIZONTAL

        seach_product.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = productLayoutManager

        var productAdapter  = HomeAdapter(testSearchData())

        seach_product.findViewById<RecyclerView>(R.id.recyclerview)
                .addItemDecoration(SpaceItemDecoration(20, 30, 20, 30))

        seach_product.findViewById<RecyclerView>(R.id.recyclerview).adapter = productAdapter

        // The as? cast gives null for any item that is not a SearchLogModel, and the elvis then
        // passes an empty string as the MFGNo.
        productAdapter?.setOnItemClickListener { adapter, view, position ->

            var searchLog = adapter.getItem(position) as? SearchLogModel

            DialogManager.getInstance().showWaitDialog(context)


            // context!! throws if the fragment is no longer attached when the tap arrives.
            ProductService.getInstance().searchProductAndIntent(context!!, searchLog?.MFGNo ?: "")
        }

        return seach_product
    }

    /**
     * Builds the strip's items from three parallel arrays. Only index 0 of each array is read, so
     * the returned list holds exactly one entry.
     */
    private fun testSearchData():ArrayList<SearchLogModel> {
        var types = arrayOf("700LD", "AS", "S007KD", "S007K")
        var mfgNos = arrayOf("116L000010", "ASP02", "DCSK612T-1+V2", "CSK612-1")
        var imagePaths = arrayOf("eb5116f7834f46309a53b088f6a1ebf8/700LD.jpg", "3cc1032c755c4a34995dbcc522e53e35/ASP-BST100.JPG", "c6fe805289da47fd8d66256406ff2981/S007KD.jpg", "da2df065a7dc42d28c4f18fab2a6b37f/S007K.jpg")

        var list = ArrayList<SearchLogModel>()

        // The image URL is the fixed base path joined to the matching imagePaths entry.
        list.add(SearchLogModel(mfgNos.get(0), types.get(0),"https://files.example/productapi/File/ProductImg/" + imagePaths.get(0)))

        return list
    }

}
