/*
 * Endpoint paths under the Account module, appended by AccountRepository.
 */
package com.velnevik.siruab_android_2018.repository

enum class AccountURL (val url : String){
    APP_FETCH_ARVIND("AppFetchArvind"),
    APP_ADD_GARMENT("AppAddGarment")
}
