package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel

/**
 * Subclassing keeps the generic argument at runtime so Gson can parse it; only success is read,
 * so the content is taken as whatever JSON value the server sends.
 */
class AddSupportReqOrRecommendDealerTypeToken : TypeToken<PublicAPIModel<Any?>>()
