/*
 * Shows a titled list of strings from a resource array with a cancel button. Tapping a row passes
 * that row's text and index to the callback.
 */
package com.velnevik.siruab_android_2018.staticData

import android.app.AlertDialog
import android.content.Context

import com.velnevik.siruab_android_2018.R

class SpinnerDialog {
  companion object {
    @get:JvmName("instance")
    val instance: SpinnerDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
      SpinnerDialog()
    }
    fun getInstance() = instance
  }

  fun dialogShow(context: Context, titleStr: String, items: (String, Int) -> Unit) {
    var spinnerItems: Array<out String> = context.resources.getStringArray(R.array.spinnerDialog_spinnerItemList)

    val dialog = AlertDialog.Builder(context)
                        .setTitle(titleStr)

    // which indexes the same array that is displayed, so tapping the second row calls
    // items(spinnerItems[1], 1).
    dialog.setItems(spinnerItems) {
      di, which -> items(spinnerItems[which], which) }.create()

    dialog.setNegativeButton(context.getString(R.string.dialog_cancel), null).show()
  }
}
