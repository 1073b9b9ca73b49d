package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel

/**
 * The content of the FetchProblemListDatas reply: one ProblemModel per main problem.
 */
typealias ProblemDatasModel = ArrayList<ProblemModel>
