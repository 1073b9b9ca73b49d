package com.velnevik.siruab_android_2018.models

import java.io.Serializable

/**
 * 使用者登入之後回傳之類別
 */
data class LoggedinModel(val loginType: Boolean, val account: String, val password: String): Serializable
