/*
 * Carries account contact fields, all nullable, so any field can be absent.
 */
package com.velnevik.siruab_android_2018.models.account

data class AddGarmentModel(
        val Address: String?,
        val Country: String?,
        val DisplayName: String?,
        val Email: String?,
        val PhoneNumber: String?,
        val UserName: String?
)
