/*
 * Holds the type PublicAPIModel<ArrayList<userGuidModel>> as a reusable token, so Gson can restore
 * its generic arguments when parsing.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.userGuidModel

/**
 * The empty subclass body is needed because TypeToken reads its type arguments from the subclass
 * signature.
 */
class UserGuidTypeToken : TypeToken<PublicAPIModel<ArrayList<userGuidModel>>>() {}
