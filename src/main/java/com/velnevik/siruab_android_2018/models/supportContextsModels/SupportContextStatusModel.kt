/*
 * Java-serializable record of a support item's status, with ids, GUIDs, status code and text, and
 * dates kept as plain strings; only principalGuid may be null.
 */
package com.velnevik.siruab_android_2018.models.supportContextsModels

import java.io.Serializable

data class SupportContextStatusModel(
    val contextResponse: String,
    val createDate: String,
    val id: Int,
    val identifier: String,
    val mainContextId: Int,
    val mainContextIdentifier: String,
    val positionGuid: String,
    val principalGuid: String?,
    val problemDescription: String,
    val statusCode: Int,
    val statusDesc: String,
    val updateDate: String
) : Serializable
