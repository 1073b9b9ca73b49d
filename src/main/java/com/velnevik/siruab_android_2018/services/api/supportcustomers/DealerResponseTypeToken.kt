/*
 * Captures the generic type PublicAPIModel of RRResponseModel so Gson keeps its type argument when
 * parsing dealer-response replies.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ReqOrRecommendsModels.RRResponseModel

class DealerResponseTypeToken: TypeToken<PublicAPIModel<RRResponseModel>>()
