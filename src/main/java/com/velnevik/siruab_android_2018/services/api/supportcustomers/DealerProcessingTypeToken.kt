/*
 * Gson type token for a PublicAPIModel envelope whose payload is a String.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel

class DealerProcessingTypeToken: TypeToken<PublicAPIModel<String>>()
