/*
 * Bundles a code, success flag, message and list of content items, Java-serializable.
 */
package com.velnevik.siruab_android_2018.models.supportContextsModels

import java.io.Serializable

data class SupportContext(
    val code: Int,
    val content: ArrayList<SupportContextContentModel>,
    val message: String,
    val success: Boolean
) : Serializable
