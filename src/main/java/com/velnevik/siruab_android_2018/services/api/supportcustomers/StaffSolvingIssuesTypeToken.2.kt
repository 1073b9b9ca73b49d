package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.SolvingIssuesModel.SolvingIssuesModel

/**
 * Keeps PublicAPIModel<SolvingIssuesModel> at runtime for Gson, since erasure would otherwise drop
 * the type argument.
 */
class StaffSolvingIssuesTypeToken : TypeToken<PublicAPIModel<SolvingIssuesModel>>() {
}
