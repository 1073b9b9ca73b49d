/*
 * Two non-null strings; data-class equals compares both by content.
 */
package com.velnevik.siruab_android_2018.models

data class TranslationModel(
    val detectedSourceLanguage: String,
    val translatedText: String
)
