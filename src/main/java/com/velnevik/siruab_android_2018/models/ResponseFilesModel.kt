/*
 * Pairs a file title with its URL, serializable as one object.
 */
package com.velnevik.siruab_android_2018.models

import java.io.Serializable

data class ResponseFilesModel(
   val title :String,
    val url :String

):Serializable
