package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel

/**
 * Captures PublicAPIModel<ProblemModel> as a runtime Type through subclassing, so Gson can
 * deserialize this generic wrapper.
 */
class FetchProblemTypeToken: TypeToken<PublicAPIModel<ProblemModel>>()
