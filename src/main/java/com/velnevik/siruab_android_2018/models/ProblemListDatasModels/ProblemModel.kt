/*
 * Pairs one main problem with a list of second problems that may be null, so callers must handle
 * the null case.
 */
package com.velnevik.siruab_android_2018.models.ProblemListDatasModels

import java.io.Serializable

data class ProblemModel(val mainProblem: ProblemMainProblemModel,val secondProblems:ArrayList<ProblemSecondProblemsModel>?):Serializable
