/*
 * Describes one customer support problem together with its ProblemStausModel status entries, all
 * Serializable so the whole object serializes as one unit.
 */
package com.velnevik.siruab_android_2018.models.supportCustomerProblems

import java.io.Serializable
import java.util.ArrayList

/**
 * problemStatus is a java.util.ArrayList, which is itself Serializable, and equality compares that
 * list element by element.
 */
data class SupportCustomerProblems(
        val barcode: String,
        val createDate: String,
        val id: Int,
        val identifier: String,
        val mainContextIdentifier: String,
        val percentage: Int,
        val problem: String,
        val problemStatus: ArrayList<ProblemStausModel>,
        val problemType: Int,
        val serialNumber: String,
        val statusCode: Int,
        val statusDescription: String,
        val updateDate: String
) : Serializable
