/*
 * Subclassing TypeToken keeps the generic reason-code list response type at runtime so Gson can
 * parse it.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ReasonCodesModel

class ReasonCodesTypeToken : TypeToken<PublicAPIModel<ArrayList<ReasonCodesModel>>>()
