/*
 * Shows the product details for one barcode in a single-column list that has a header row. The
 * barcode comes in through the arguments that newInstance sets; onCreate reads it, onCreateView
 * builds the adapter, and onResume fills it. The first resume asks one of two services for the
 * product, picked by the user's type, and stores the result. Later resumes redraw from that stored
 * model and do not fetch again. Each adapter refresh is launched on the main dispatcher.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.productModels.ProductContent
import com.velnevik.siruab_android_2018.models.productModels.ProductPrivateContent
import com.velnevik.siruab_android_2018.services.adapter.ProductAboutAdapter
import com.velnevik.siruab_android_2018.services.api.product.ProductAPIService
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.services.shared.ItemDecoration
import kotlinx.android.synthetic.main.component_recyclerview.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SupportProductFragment : Fragment() {
    /**
     * Stays null when the fragment was built without the argument; onResume then fetches nothing.
     */
    private var barCode: String? = null
    private var myAdapter: ProductAboutAdapter? = null
    /**
     * One of these two is filled by the first successful fetch. onResume checks showModel first
     * and only then showPrivateModel.
     */
    private var showModel: ProductContent? = null
    private var showPrivateModel: ProductPrivateContent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance, or barCode stays null.
        barCode = arguments?.getString("EXTRA_borCode")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.component_recyclerview, container, false)
        val recyclerView = rootView.recyclerview
        // A span count of 1 makes the grid a plain vertical list.
        val gm = GridLayoutManager(context, 1)
        recyclerView.layoutManager = gm
        // The adapter starts with no data; `context!!` throws if the fragment is not attached.
        myAdapter = ProductAboutAdapter(context!!, null, null, null)
        val headerView = LayoutInflater.from(context).inflate(R.layout.recyclerview_about_header, recyclerView, false)
        myAdapter?.setHeaderView(headerView)
        recyclerView.adapter = myAdapter
        ItemDecoration().also {
            it.itemDecoration(context!!, 1)
            recyclerView.addItemDecoration(it)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reusing a cached model means returning to this screen causes no new network call.
        if (showModel != null) {
            // 顯示原來訪問的產品信息
            myAdapter?.addData(showModel?.productInfo, showModel?.productImg?.firstOrNull())
            GlobalScope.launch(Dispatchers.Main) {
                myAdapter?.notifyDataSetChanged()
            }
        } else if (showPrivateModel != null) {
            // 顯示服務中經銷商查詢的產品信息
            myAdapter?.addPrivateData(showPrivateModel?.productInfo, showPrivateModel?.productImg?.firstOrNull())
            GlobalScope.launch(Dispatchers.Main) {
                myAdapter?.notifyDataSetChanged()
            }
        } else {
            // 判斷是需要訪問哪一個產品信息
            barCode?.let {
                // A user type of 0 takes the private product lookup. Any other type, or no user
                // data at all, falls through to the support-customer lookup.
                when (AuthService().getUserData(context!!)?.userType) {
                    0 -> {

                        // 訪問經銷商產品
                        ProductAPIService.instance.appFetchPrivateProductInfo(it) { data ->
                            if (data == null) {
                                // On a null reply nothing is cached, so the next onResume tries
                                // the fetch again.
                                return@appFetchPrivateProductInfo
                            }

                            // Caching the reply here lets later resumes skip the request.
                            showPrivateModel = data
                            myAdapter?.addPrivateData(data.productInfo, data.productImg.firstOrNull())
                            // The adapter's data is changed in the callback, but the list redraw
                            // is launched on the main dispatcher.
                            GlobalScope.launch(Dispatchers.Main) {
                                myAdapter?.notifyDataSetChanged()
                            }
                        }

                    }
                    else -> {
                        // 支援客戶的產品訪問
                        SupperortCustomersAPIService.instance.fetchProductInfo(it) { productContent ->
                            if (productContent == null) {
                                // As in the private branch, a null reply is not cached, so the
                                // next onResume fetches again.
                                return@fetchProductInfo
                            }
                            showModel = productContent
                            myAdapter?.addData(productContent.productInfo, productContent.productImg.firstOrNull())
                            GlobalScope.launch(Dispatchers.Main) {
                                myAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(borCode: String) =
                SupportProductFragment().apply {
                    // The barcode goes into the fragment arguments, which the framework keeps when
                    // it recreates the fragment.
                    arguments = Bundle().apply {
                        putString("EXTRA_borCode", borCode)
                    }
                }
    }
}
