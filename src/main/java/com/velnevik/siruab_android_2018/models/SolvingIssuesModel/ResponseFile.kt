/*
 * Holds a file's title and URL as one immutable value with generated equality.
 */
package com.velnevik.siruab_android_2018.models.SolvingIssuesModel

data class ResponseFile(
        val title: String,
        val url: String
)
