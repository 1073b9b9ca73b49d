/*
 * Pairs a scanned barcode, which is shown as the row title, with a macCode.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord

data class RegistQRCode(val barcode : String,val macCode : String)
