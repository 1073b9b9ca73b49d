/*
 * Gson type token giving PublicAPIModel<String> to the support-customer submission's reply
 * parsing.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel

class SupportCustomerTypeToken : TypeToken<PublicAPIModel<String>>()
