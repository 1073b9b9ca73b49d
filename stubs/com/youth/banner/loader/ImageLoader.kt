// Stand-in for the image-loader type of com.youth.banner 1.x (not served by the registry): only what this
// app's loader overrides and what Banner needs.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

/** Puts one banner image (a path, Uri, file or resource id, as the app passes it) into an ImageView. */
abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any?, imageView: ImageView)

    open fun createImageView(context: Context): ImageView = ImageView(context)
}
