/*
 * Gson type token that preserves the generic PublicAPIModel<String> type for deserializing
 * replies.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel

class SupportCustomerFromDealerTypeToken : TypeToken<PublicAPIModel<String>>()
