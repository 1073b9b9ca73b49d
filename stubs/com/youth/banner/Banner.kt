// Stand-in for com.youth.banner 1.x Banner (not served by the registry): only the members this app calls.
package com.youth.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader

/**
 * Shows the given images one page each (drawn by the image loader) in a ViewPager that the user can
 * swipe, and after start() moves on to the next page every delay, wrapping to the first.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private val ticker = Handler(Looper.getMainLooper())
    private var imageLoader: ImageLoader? = null
    private var images: List<*> = emptyList<Any>()
    private var delayTime = 2000
    private var started = false

    private val next = object : Runnable {
        override fun run() {
            // When the last image shows, this jumps straight back to the first, and a swipe past
            // either end just stops. The library's Banner instead pads its pager with extra pages,
            // so paging wraps round seamlessly.
            if (images.size > 1) pager.currentItem = (pager.currentItem + 1) % images.size
            ticker.postDelayed(this, delayTime.toLong())
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    fun setImages(images: List<*>): Banner {
        this.images = ArrayList(images)
        return this
    }

    /** Milliseconds each image stays before the next one. */
    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime
        return this
    }

    fun start(): Banner {
        val loader = imageLoader ?: throw IllegalStateException("setImageLoader must be called before start")
        val shown = images
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = shown.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = loader.createImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                container.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                loader.displayImage(container.context, shown[position], imageView)
                return imageView
            }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        started = true
        ticker.removeCallbacks(next)
        ticker.postDelayed(next, delayTime.toLong())
        return this
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (started) {
            ticker.removeCallbacks(next)
            ticker.postDelayed(next, delayTime.toLong())
        }
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
