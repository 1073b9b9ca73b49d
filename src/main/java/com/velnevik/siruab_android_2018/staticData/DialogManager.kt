/*
 * Builds the app's dialogs: a message box with a localized title, an item list, a non-cancelable
 * loading indicator, a text prompt, and an OK/Cancel confirmation that reports the choice through
 * a callback. The loading dialog lives in a companion field, so showWaitDialog and closeWaitDialog
 * pair up across calls and instances.
 */
package com.velnevik.siruab_android_2018.staticData

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

import com.afollestad.materialdialogs.MaterialDialog
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DialogManager {
	companion object {
		@get:JvmName("instance")
		val instance: DialogManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
			DialogManager()
		}
		fun getInstance() = instance

		/**
		 * Shared by every DialogManager; closeWaitDialog dismisses whatever this currently refers
		 * to.
		 */
		var loadingDialog : AlertDialog? = null
	}

	fun showMessageDialogGenerator(context: Context, dialogTitle: DialogTitle, desc: String) {
		val title = searchTitle(context, dialogTitle)

		// The title is resolved on the calling thread, but building and showing run on the main
		// dispatcher, so callers may be on a background thread.
		GlobalScope.launch(Dispatchers.Main) {
			MaterialDialog.Builder(context)
					.title(title)
					.content(desc)
					.positiveText("OK")
					.show()
		}
	}

	fun showItemDialogGenerator( context: Context, dialogTile: Int, items: Int, cancelEnable: Boolean, itemClickEvent: (di: DialogInterface, which: Int) -> Unit) {

		val dialog: AlertDialog.Builder = AlertDialog.Builder(context).setTitle(dialogTile)
		dialog.setItems(items) { di, which ->
			itemClickEvent(di, which)
		}

		if (cancelEnable) {
			// With a null listener, the cancel button only closes the dialog.
			dialog.setNegativeButton(R.string.dialog_cancel, null)
		}

		dialog.show()
	}

	fun showWaitDialog(context: Context?) {
		// A new dialog is built only when none exists or the last one is no longer showing, so
		// repeated calls leave a single indicator on screen.
		if (loadingDialog == null || !loadingDialog!!.isShowing) {
			loadingDialog = AlertDialog.Builder(context)
					.setView(R.layout.dialog_loading_fragment)
					.setCancelable(false)
					.show()
		}
	}

	fun closeWaitDialog() {
		loadingDialog?.dismiss()
	}

	/**
	 * hintText serves as both the dialog title and the EditText hint.
	 */
	fun editAlertDialog (context: Context, hintText: Int, buttonOK: Int ,itemsClickEvent: (String) -> Unit) {
		val dialog: AlertDialog = AlertDialog.Builder(context)
				.setTitle(hintText)
				.setView(R.layout.dialog_alert_new_machine)
				.setNeutralButton(R.string.dialog_cancel, null)
				.setPositiveButton(buttonOK, null)
				.show()

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getColor(R.color.c9_grey))

		val editText = dialog.findViewById<EditText>(R.id.dialog_alert_edit_new)
		editText!!.hint = context.getString(hintText)

		// Setting this listener after show() replaces the default auto-dismiss, so the dialog
		// closes only through the explicit dismiss after the callback.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
			itemsClickEvent(editText.text.toString())
			dialog.dismiss()
		}
	}

	fun showMessageDialogCallBack(context: Context?, dialogTitle: DialogTitle, desc: String, callback: (Boolean) -> Unit) {
		// The title string comes from SirubaApp.context, not from the context passed in.
		val dialog = AlertDialog.Builder(context)
			.setTitle(searchTitle(SirubaApp.context, dialogTitle))
			.setMessage(desc)
			.setPositiveButton(R.string.dialog_ok, { di, which ->
				callback(true)
			})
			.setNegativeButton(R.string.dialog_cancel, { di, which ->
				callback(false)
			})

		dialog.show()
	}

	/**
	 * The when covers every DialogTitle value, so each one maps to its own string resource.
	 */
	private fun searchTitle(context: Context, dialogTitle: DialogTitle): String {
		return when(dialogTitle) {
			DialogTitle.Success -> context.getString(R.string.successmessage)
			DialogTitle.Warning -> context.getString(R.string.warningmessage)
			DialogTitle.Failure -> context.getString(R.string.failuremessage)
		}
	}
}
