/*
 * Gives Gson the SupportContext type used to decode the support contexts reply.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContext

class SupportContextTypeToken : TypeToken<SupportContext>()
