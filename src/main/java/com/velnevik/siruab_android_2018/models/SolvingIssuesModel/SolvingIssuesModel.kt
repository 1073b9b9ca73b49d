/*
 * Bundles one record's identifier, QA notes, descriptions, integer code lists and response files
 * into a single immutable value.
 */
package com.velnevik.siruab_android_2018.models.SolvingIssuesModel

import java.util.ArrayList

/**
 * The lists are java.util.ArrayList, so their contents stay mutable even though each property is a
 * val.
 */
data class SolvingIssuesModel(
        val identifier: String,
        val materialNumbers: ArrayList<String>,
        val qaNotes: String,
        val reasonCodes: ArrayList<Int>,
        val reasonDescription: String,
        val responseCodes: ArrayList<Int>,
        val responseDescription: String,
        val responseFiles: ArrayList<ResponseFile>,
        val responsibilityCodes: ArrayList<Int>
)
