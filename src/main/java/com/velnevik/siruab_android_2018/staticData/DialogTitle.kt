/*
 * Selects which localized heading DialogManager gives a message dialog.
 */
package com.velnevik.siruab_android_2018.staticData

enum class DialogTitle {
	Success,
	Warning,
	Failure,
}
