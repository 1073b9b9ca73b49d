package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomer

/**
 * Captures SupportCustomer as a reflective Type for Gson's fromJson.
 */
class SupportCustomerTypeToken : TypeToken<SupportCustomer>()
