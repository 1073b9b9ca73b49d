/*
 * Describes a main problem, which ProblemModel pairs with its second problems.
 */
package com.velnevik.siruab_android_2018.models.ProblemListDatasModels

import java.io.Serializable

data class ProblemMainProblemModel (val id:Int,val identifier:String,val title :String,val typeId:Int):Serializable
