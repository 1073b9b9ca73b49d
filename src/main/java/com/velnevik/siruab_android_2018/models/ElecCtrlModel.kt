package com.velnevik.siruab_android_2018.models

import java.io.Serializable

/**
 * 電控板類別
 */
data class ElecCtrlModel(val AM_Series: String, val AM_Type: String, val AM_Type_ENG: String): Serializable
