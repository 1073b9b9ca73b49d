/*
 * Holds one status entry of a customer problem as an immutable Serializable value, keeping its
 * dates as unparsed strings.
 */
package com.velnevik.siruab_android_2018.models.supportCustomerProblems

import java.io.Serializable

/**
 * Data class equality and hashCode compare all ten fields.
 */
data class ProblemStausModel(
        val createDate: String,
        val id: Int,
        val identifier: String,
        val mainProblemId: Int,
        val mainProblemIdentifier: String,
        val principalGuid: String,
        val problemDescription: String,
        val statusCode: Int,
        val statusDesc: String,
        val updateDate: String
) : Serializable
