/*
 * Holds one support-context record as an immutable Kotlin data class, mostly plain strings plus a
 * list of status entries. Implementing Serializable lets whole instances be written through
 * standard Java serialization.
 */
package com.velnevik.siruab_android_2018.models.supportContextsModels

import java.io.Serializable

/**
 * Equality, hashCode and copy cover all fields in this constructor. Only photos and videos may be
 * null. Serializing succeeds only if the SupportContextStatusModel elements in contextStatus are
 * serializable too; otherwise Java throws NotSerializableException.
 */
data class SupportContextContentModel(
        val contextBarCode: String,
        val contextProblem: String,
        val contextProblemType: String,
        val contextStatus:List<SupportContextStatusModel>,
        val createDate: String,
        val customerCompanyName: String,
        val customerUserGuid: String,
        val customerUserName: String,
        val dealerCompanyName: String,
        val dealerTransferOrderDescription: String,
        val dealerUserGuid: String,
        val dealerUserName: String,
        val errorCode: String,
        val id: Int,
        val identifier: String,
        val isNotElectronicControlType: String,
        val machineSerialNumber: String,
        val mainSupportIdentifier: String,
        val materialNumbers: String,
        val percentage: Int,
        val photos: String?,
        val positionGuid: String,
        val principalGuid: String,
        val qaNotes: String,
        val reasonCodes: String,
        val reasonDescription: String,
        val responseCode: String,
        val responseDescription: String,
        val responsibilityCodes: String,
        val serialNumber: String,
        val statusCode: Int,
        val statusDescription: String,
        val transferOrderFrequency: String,
        val updateDate: String,
        val responseFiles: String,
        val videos: String?
) : Serializable
