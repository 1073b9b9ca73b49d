/*
 * Two strings plus an ArrayList whose contents stay mutable despite val.
 */
package com.velnevik.siruab_android_2018.models

import java.util.ArrayList

data class TransferIssuesDataModel(
    val identifiers: ArrayList<String>,
    val positionGuid: String,
    val transferOrderDescription: String
)
