/*
 * Makes an activity draw under a transparent status bar with dark icons.
 */
package extension

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun setupWindow(activity: Activity) {
    activity.window.apply {
        // A translucent-status flag would override statusBarColor, so it is cleared first.
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Lets content extend under the status bar, and LIGHT_STATUS_BAR makes its icons dark.
        decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // statusBarColor only takes effect while this flag is set.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = ContextCompat.getColor(activity, android.R.color.transparent)
    }
}
// 类型擦除优化
private inline fun <reified T> Gson.fromJson(json: String) : T
        = fromJson(json, object: TypeToken<T>(){}.type)
