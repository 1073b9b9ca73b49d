/*
 * Enum holding the path segment for the data-fetch endpoint.
 */
package com.velnevik.siruab_android_2018.repository

//国籍，国家，地址
enum class CountryURL(val url: String) {
    FETCH_DATA("FetchData"),
}
