package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomer

/**
 * Carries the full generic type PublicAPIModel<String>, which Gson needs to deserialize the
 * response.
 */
class SupportCustomerTypeToken : TypeToken<PublicAPIModel<String>>()

/**
 * Captures SupportCustomer as a reflective Type for Gson's fromJson.
 */
class SupportCustomerListTypeToken : TypeToken<SupportCustomer>()
