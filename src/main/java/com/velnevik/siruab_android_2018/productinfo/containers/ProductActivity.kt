/*
 * Hosts a tabbed product detail screen built on a ViewPager. onCreate reads the product, private
 * product, quality and electric-control extras from the launching intent. It turns them into a
 * list of titled fragments whose length depends on the signed-in user's level and type. That list
 * then goes to a TabAdapter, and the TabLayout is bound to the pager. The list is filled once and
 * read by setupTabs, and its order is the order of the tabs on screen.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ElecCtrlModel
import com.velnevik.siruab_android_2018.models.productModels.ProductContent
import com.velnevik.siruab_android_2018.models.productModels.ProductPrivateContent
import com.velnevik.siruab_android_2018.models.qualityModels.QualityModel
import com.velnevik.siruab_android_2018.models.uiModels.FragmentModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter
import com.velnevik.siruab_android_2018.services.business.AuthService

import extension.setupWindow

class ProductActivity : AppCompatActivity() {

    private var productContent: ProductContent? = null
    private var productPrivate: ProductPrivateContent? = null
    private val productInFosFragments = mutableListOf<FragmentModel>()


    /**
     * Returns productContent unchanged when it is present. Otherwise it copies the doc, image and
     * video lists of the private content into a new ProductContent with no productInfo. It returns
     * null when both inputs are null. The file and video tabs and the first image read from this
     * merged value.
     */
    private fun setExtraData(
        productContent: ProductContent?,
        productPrivate: ProductPrivateContent?
    ): ProductContent? {
        return productContent?.let {
            productContent
        } ?: run {
            productPrivate?.let {
                ProductContent(
                    productDoc = productPrivate.productDoc,
                    productImg = productPrivate.productImg,
                    productVideo = productPrivate.productVideo,
                    productInfo = null
                )
            }
        }
    }

    private fun setupFragmentsAndData() {
        productContent = intent.getSerializableExtra("EXTRA_Product") as? ProductContent
        productPrivate = intent.getSerializableExtra("Product_Private") as? ProductPrivateContent
        val productQuality = intent.getSerializableExtra("Product_Quality") as? ArrayList<QualityModel>
        val productElec = intent.getSerializableExtra("ELC_list") as? ArrayList<ElecCtrlModel>
        val data = setExtraData(productContent, productPrivate)
        val productImg = data?.productImg
        // This is null for a missing or empty image list, and otherwise the first image. With
        // three images, only the first reaches the about tab.
        val firstImage = productImg?.let {
            when (it.size) {
                0 -> null
                else -> it.first()
            }
        }
        val userData = AuthService().getUserData(this)
        val array = resources.getStringArray(R.array.productTabTitle)
        // Each index of the title array picks which fragment to build, and the else branch ignores
        // indexes past 5. A title array with fewer than six entries drops the later tabs.
        array.forEachIndexed { index, tabName ->
            when (index) {
                // The about tab gets both info models and chooses between them itself.
                0 -> productInFosFragments.add(
                    FragmentModel(
                        title = tabName, fragment = ProductAboutFragment.newInstance(
                            productContent?.productInfo, productPrivate?.productInfo, firstImage
                        )
                    )
                )
                1 -> productInFosFragments.add(
                    FragmentModel(
                        title = tabName,
                        fragment = ProductElecFragment.newInstance(productElec)
                    )
                )
                2 -> productInFosFragments.add(
                    FragmentModel(
                        title = tabName,
                        fragment = ProductFileFragment.newInstance(data?.productDoc)
                    )
                )
                3 -> productInFosFragments.add(
                    FragmentModel(
                        title = tabName,
                        fragment = ProductVideoFragment.newInstance(data?.productVideo)
                    )
                )

                // Service tab is only shown to user level/type 0 or 1
                4 -> {
                    // The == true turns a null userData into false, so no tab is added when there
                    // is no user data.
                    if (userData?.let {
                            it.userLevel == "0" || it.userType == 0 || it.userType == 1 || it.userLevel == "1"
                        } == true) {
                        // Prefers the private MFGNo. If productPrivate or its MFGNo is null, it
                        // falls back to the public MFGNo, then to an empty string. For example,
                        // private info with a null MFGNo and a public MFGNo set gives the public
                        // value.
                        val mfgNo = productPrivate?.let {
                            it.productInfo?.MFGNo
                        } ?: run {
                            productContent?.productInfo?.MFGNo
                        } ?: ""
                        productInFosFragments.add(
                            FragmentModel(
                                title = tabName,
                                fragment = ProductServiceFragment.newInstance(mfgNo)
                            )
                        )

                    }
                }
                // Quality tab is only shown to user level/type 0
                5 -> {
                    if (userData?.let {
                            it.userLevel == "0" || it.userType == 0
                        } == true) {
                        // A missing quality extra becomes an empty list instead of null.
                        productInFosFragments.add(
                            FragmentModel(
                                title = tabName,
                                fragment = ProductQCFragment.newInstance(productQuality ?: arrayListOf())
                            )
                        )
                    }
                }
                else -> {}
            }
        }
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.side_nav_bar))
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.elevation = 0F
    }

    private fun setupTabs() {
        findViewById<TabLayout>(R.id.product_tabLayout).apply {
            val viewPage = this@ProductActivity.findViewById<ViewPager>(R.id.product_viewpage)
            // The top padding is the status bar height plus the action bar height in pixels, so
            // the tabs start below both bars. If a lookup falls back to 0, the padding shrinks by
            // that amount.
            val topPadding = getStatusBarHeight() + getActionBarHeight()
            setPadding(0, topPadding, 0, 0)
            val viewPageAdapter = TabAdapter(supportFragmentManager)
            productInFosFragments.forEach {
                viewPageAdapter.addFragment(it.fragment, it.title)
            }
            viewPage.adapter = viewPageAdapter
            // Keeps one page on each side of the current page alive.
            viewPage.offscreenPageLimit = 1
            // When all six titles exist, a level-0 user gets six tabs and a scrolling strip. A
            // user who passes neither check gets four tabs in the default mode.
            if (productInFosFragments.size >= 5) {
                tabMode = TabLayout.MODE_SCROLLABLE
            }
            setupWithViewPager(viewPage)
        }
    }

    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when no such dimen exists, and the when below maps that to a
        // height of 0.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return when {
            resourceId > 0 -> resources.getDimensionPixelSize(resourceId)
            else -> 0
        }
    }

    private fun getActionBarHeight(): Int {
        val tv = TypedValue()
        // resolveAttribute returns false when the theme defines no actionBarSize. Otherwise the
        // dimension in tv.data is converted to pixels using the display metrics.
        return when (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            true -> TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            else -> 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow(this)
        setContentView(R.layout.activity_product)
        // Must run before setupTabs, which builds the pager from productInFosFragments.
        // setContentView must come first so findViewById finds the views.
        setupFragmentsAndData()
        setupTabs()
        setupActionBar()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home arrow enabled in setupActionBar finishes the activity and returns true to
            // mark the item as handled. Other items go to the superclass.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
