/*
 * Key and value strings; equal instances need both fields equal.
 */
package com.velnevik.siruab_android_2018.models

data class UpFileModel(
    val key: String,
    val value: String
)
