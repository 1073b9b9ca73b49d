/*
 * Holds an Int exp and two non-null strings, all read-only.
 */
package com.velnevik.siruab_android_2018.models

data class TokenBodyModel(
    val exp: Int,
    val nameid: String,
    val userinfo: String
)
