/*
 * Builds resource URIs and upgrades http URL strings to https.
 */
package extension

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

fun Uri.getUriFromDrawableRes(context: Context, id: Int): Uri {
    val resources = context.resources
    val path = with(resources) {
        ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getResourcePackageName(id) + '/' + getResourceTypeName(id) + '/' + getResourceEntryName(id)
    }
    return Uri.parse(path)
}

fun String.toHttps(): String =
        if (contains("http") && !contains("https")) replace("http","https")
        else this
