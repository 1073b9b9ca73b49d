package com.velnevik.siruab_android_2018.models

/**
 * 故障問題後段分類資料類別
 */
data class ProblemSecModel (val id: Int, val identifier: String, val mainProblemIdentifier: String, val title: String)
