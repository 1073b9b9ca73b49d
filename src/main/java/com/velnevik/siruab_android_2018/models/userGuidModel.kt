/*
 * Holds one user's account record as read-only values; the five fields typed Any accept any
 * non-null value, so readers must check their runtime type.
 */
package com.velnevik.siruab_android_2018.models

/**
 * Being a data class, equality, hashCode and copy cover all 29 constructor properties, so two
 * records differing in any field are unequal.
 */
data class userGuidModel(
    val address: String,
    val attributionDealer: Any,
    val birthday: Any,
    val company: String,
    val country: String,
    val createdDateTime: String,
    val createdUser: String,
    val displayName: String,
    val email: String,
    val fbChatAccount: Any,
    val isEnable: Boolean,
    val isFirst: Boolean,
    val isLinkEnable: Boolean,
    val jobTitle: String,
    val password: String,
    val phoneNumber: String,
    val pictureUrl: Any,
    val positionGroup: String,
    val positionIdentifier: String,
    val saleCount: Int,
    val sequence: Int,
    val supplierGuid: String,
    val teamBoos: String,
    val updateDateTime: String,
    val userGuid: String,
    val userLevel: String,
    val userName: String,
    val userType: Int,
    val weChatAccount: Any
)
