/*
 * Holds five nullable product text values; data-class equality compares every one.
 */
package com.velnevik.siruab_android_2018.models.registration

data class ProductRegist(
    val productBarcode: String?,
    val productCAT2: String?,
    val productItemDes: String?,
    val productItemNo: String?,
    val soldGuid: String?
)
