/*
 * Wraps a mutable ArrayList of identifier strings in a data class.
 */
package com.velnevik.siruab_android_2018.models

import java.util.ArrayList

data class outStaffModel(
    val identifers: ArrayList<String>
)
