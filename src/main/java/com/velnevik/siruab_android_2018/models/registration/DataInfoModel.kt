/*
 * One titled entry whose content can change after creation, with an optional hint.
 */
package com.velnevik.siruab_android_2018.models.registration

data class DataInfoModel(val title: String, var content: String, val hint: String? = ""){
}
