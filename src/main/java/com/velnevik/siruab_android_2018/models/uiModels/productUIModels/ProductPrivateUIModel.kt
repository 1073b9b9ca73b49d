/*
 * Pairs a display title with an integer key for one entry.
 */
package com.velnevik.siruab_android_2018.models.uiModels.productUIModels

class ProductPrivateUIModel(val title: String, val key: Int)
