/*
 * Describes a scanned item by barcode, category, description and number, each of which may be
 * null.
 */
package com.velnevik.siruab_android_2018.models.registration

data class BarcodeModel(val barcode: String?, val cat2: String?, val itemDes: String?, val itemNo: String?){
}
