/*
 * Holds one non-null string, and the generated equals compares only that value.
 */
package com.velnevik.siruab_android_2018.models.account

data class AddGarmentResponseModel(
        val here: String
)
