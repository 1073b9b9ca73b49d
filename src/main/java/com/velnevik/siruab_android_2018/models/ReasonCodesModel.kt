/*
 * Immutable record of two Ints and two Strings, compared for equality across all four fields.
 */
package com.velnevik.siruab_android_2018.models

data class ReasonCodesModel(
    val id: Int,
    val identifier: String,
    val title: String,
    val typeId: Int
)
