/*
 * Captures the full generic type PublicAPIModel<ClosingCaseModel> so Gson can deserialize
 * closing-case responses despite type erasure.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.ClosingCaseModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel

class ClosingCaseTypeToken : TypeToken<PublicAPIModel<ClosingCaseModel>>()
