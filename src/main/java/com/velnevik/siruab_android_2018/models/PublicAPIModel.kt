/*
 * Wraps a typed content payload with code, message and success fields; `out T` makes it covariant,
 * and `fcId` defaults to empty.
 */
package com.velnevik.siruab_android_2018.models

data class PublicAPIModel<out T>(
    val code: Int,
    val message: String,
    val success: Boolean,
    val content: T,
    val fcId: String? = ""
)
