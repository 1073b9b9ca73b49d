package com.velnevik.siruab_android_2018.models

import java.io.Serializable

/**
 * 登入之後的回傳之資料類別
 */
data class LoginModel(val success: Boolean, val code: String, val message: String, val token: String): Serializable
