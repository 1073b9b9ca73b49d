/*
 * Path segments appended after the "Registered/" prefix to form endpoint URLs.
 */
package com.velnevik.siruab_android_2018.repository

//网络api
enum class RegisteredURL(val url: String) {
    ADD_REGISTRATION_SOLD_RECORD("AddRegistSoldRecord"),
    CHECK_PRODUCT_REG("CheckProductReg"),
    CHECK_PRODUCT_FOR_DEALER("CheckProductForDealer"),
}
