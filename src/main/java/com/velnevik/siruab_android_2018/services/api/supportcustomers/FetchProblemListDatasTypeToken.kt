/*
 * Subclassing TypeToken fixes PublicAPIModel<ArrayList<ProblemModel>> in the class signature, so
 * Gson can deserialize that generic response type at runtime.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import java.util.ArrayList

class FetchProblemListDatasTypeToken : TypeToken<PublicAPIModel<ArrayList<ProblemModel>>>()
