/*
 * Shows a date-picker dialog, optionally preset from a "year-month-day" string, and passes the
 * chosen date back as a zero-padded "yyyy-MM-dd" string. The shared singleton keeps the most
 * recently built dialog in timeDialog, and onCancel and onClick dismiss that one.
 */
package com.velnevik.siruab_android_2018.staticData

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker

import com.velnevik.siruab_android_2018.R

class DateTimeDialog : DialogInterface.OnCancelListener, View.OnClickListener {
  /**
   * Each DialogShow call replaces this, so it refers only to the newest dialog.
   */
  private var timeDialog: Dialog? = null
  companion object {
    @get:JvmName("instance")
    val instance: DateTimeDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
      DateTimeDialog()
    }
    fun getInstance() = instance

  }

  fun DialogShow(context: Context, timeString: String?, items: (String) -> Unit) {
    timeDialog = Dialog(context)
    val dialog = timeDialog!!
    dialog.setContentView(R.layout.dialog_time_fragment)
    // Full width, height fitted to the content.
    dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)

    val datePicker: DatePicker =
      dialog.findViewById<DatePicker>(R.id.dialog_time_datePicker)
    if (timeString != null) {
      // Expects at least three numeric parts separated by "-", otherwise indexing or parseInt
      // throws; "2018-03-07" gives month index 2 because DatePicker months count from zero.
      var userSelectDate = timeString.split("-")
      datePicker.updateDate(Integer.parseInt(userSelectDate[0]),
          Integer.parseInt(userSelectDate[1])-1,
          Integer.parseInt(userSelectDate[2])
      )
    }
    var getDateButton: Button = dialog.findViewById<Button>(R.id.dialog_time_button)
    getDateButton.setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(view: View?) {
            val year = datePicker.year.toString()
            // Adds one back and pads to two digits: index 2 with day 7 becomes "03" and "07", so
            // the string is "2018-03-07".
            val month = String.format("%02d", datePicker.month + 1)
            val day = String.format("%02d", datePicker.dayOfMonth)
            val dateStr = "$year-$month-$day"

            // Dismiss the dialog this button belongs to, not whichever dialog is current
            dialog.dismiss()
            // The callback runs only after the dialog is dismissed.
            items(dateStr)
          }
        })

    dialog.show()
  }

  override fun onCancel(dialog: DialogInterface?) {
    timeDialog?.dismiss()
  }


  override fun onClick(v: View?) {
    timeDialog?.dismiss()
  }

}
