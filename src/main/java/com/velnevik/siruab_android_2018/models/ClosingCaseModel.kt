package com.velnevik.siruab_android_2018.models

import java.util.ArrayList

/**
 * 結案 - 使用者評估項目
 */
data class ClosingCaseModel (
     val identifiers: ArrayList<String>
)
