package com.velnevik.siruab_android_2018.services.shared

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class ToolLibrary {

    /**
     * Hides the soft keyboard when a touch lands outside the focused EditText.
     */
    fun hideKeyboard(activity: Activity, ev: MotionEvent, focus: View?) {
        if (focus is EditText) {
            val location = IntArray(2)
            focus.getLocationOnScreen(location)
            val outside = ev.rawX < location[0] || ev.rawX > location[0] + focus.width ||
                    ev.rawY < location[1] || ev.rawY > location[1] + focus.height
            if (outside) {
                val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(focus.windowToken, 0)
            }
        }
    }

    /**
     * Makes a grid cell square, half the screen width less the 80px of side spacing the two-column
     * media grids give each cell.
     */
    fun equalItem(view: View, displayMetrics: DisplayMetrics) {
        val size = displayMetrics.widthPixels / 2 - 80
        view.layoutParams.width = size
        view.layoutParams.height = size
    }
}
