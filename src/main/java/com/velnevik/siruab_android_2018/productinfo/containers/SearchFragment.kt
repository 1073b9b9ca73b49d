/*
 * Lists past product searches in a two-column grid under a header that holds a text box and a
 * search button. A product lookup can start from either a log entry or the header. The adapter is
 * a field, so it outlives any one view, and both onCreateView and onResume refill it from
 * AuthService().getProductLog. Tapping a log entry or pressing the header button passes a code to
 * ProductService.searchProductAndIntent as the barcode.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.SearchLogModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product.SearchAdapter
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.services.business.product.ProductService
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import kotlinx.android.synthetic.main.recyclerview_search_header.view.*

class SearchFragment : Fragment() {
    // Text that the header's edit box starts with.
    private val DEFAULT_VALUE = "116L000001"
    // Created once per fragment instance and reused each time the view is rebuilt.
    private val myAdapter = SearchAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
        recyclerView.adapter = myAdapter

        displayMet()

        myAdapter.setNewData(AuthService().getProductLog(SirubaApp.context))

        //Item Click
        myAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
            ) {
                val searchLog = adapter.getItem(position) as? SearchLogModel
                // Entries whose MFGNo is null do nothing when tapped.
                searchLog?.MFGNo?.let {
                    ProductService.getInstance().searchProductAndIntent(context!!, barcode = it)
                }
            }

        })

        // The header is an adapter item, so it sits above the log entries and scrolls with them.
        myAdapter.setHeaderView(setHeader(recyclerView))

        recyclerView.addItemDecoration(SpaceItemDecoration(40, 20, 40, 20))

        return view
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume so the list matches the current log when the user comes back,
        // for example after a search; without this the reused adapter would keep showing its old
        // data.
        myAdapter.setNewData(AuthService().getProductLog(SirubaApp.context))
    }

    private fun setHeader(recyclerView: RecyclerView): View {
        // Passing recyclerView as parent with attachToRoot false gives the header proper layout
        // params while leaving the adapter to add it.
        val headerScanView = LayoutInflater.from(context).inflate(R.layout.recyclerview_search_header, recyclerView,false)

        headerScanView.search_header_editText.setText(DEFAULT_VALUE)
        // Places the cursor after the prefilled text.
        headerScanView.search_header_editText.setSelection(DEFAULT_VALUE.length)

        headerScanView.search_header_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val productId = headerScanView.search_header_editText.text.toString()
                // Only empty input is skipped; the text is not trimmed, so input made only of
                // spaces still triggers a search.
                if (productId.length > 0) {
                    ProductService.getInstance().searchProductAndIntent(context = context!!, barcode = productId)
                }

            }
        })

        return headerScanView
    }

    private fun displayMet(): DisplayMetrics {
        val dm = DisplayMetrics()
        this.activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        return dm
    }
}
