/*
 * Immutable value holder pairing an integer id with five non-null strings.
 */
package com.velnevik.siruab_android_2018.models

data class ResponseObjFilesModel(
    val createDate: String,
    val fileObject: String,
    val id: Int,
    val identifier: String,
    val mainItemIdentifier: String,
    val updateDate: String
)
