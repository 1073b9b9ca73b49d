/*
 * Captures the generic type PublicAPIModel<ResponseObjFilesModel> so that Gson can decode the
 * files reply despite type erasure.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ResponseObjFilesModel

class ResponseFilesTypeToken : TypeToken<PublicAPIModel<ResponseObjFilesModel>>()
