// Stand-in for Anko (org.jetbrains.anko, not served by the registry): only the members this app calls,
// bundleOf, View.find, TextView.textColor, View.backgroundColor, View.leftPadding and Context.dip.
package org.jetbrains.anko

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.IdRes
import android.view.View
import android.widget.TextView
import java.io.Serializable

/** Builds a Bundle from key/value pairs, each value stored under the put method of its type. */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val bundle = Bundle()
    for ((key, value) in params) {
        when (value) {
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException("Value of type ${value.javaClass.name} for key \"$key\" cannot go in a Bundle")
        }
    }
    return bundle
}

/** findViewById that fails loudly when the view is absent. */
inline fun <reified T : View> View.find(@IdRes id: Int): T =
    findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id")

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

/** Density-independent pixels to pixels for this context's screen. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
