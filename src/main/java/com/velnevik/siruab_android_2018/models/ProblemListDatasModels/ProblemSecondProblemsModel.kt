/*
 * Describes a second-level problem entry, kept Serializable like the other problem models.
 */
package com.velnevik.siruab_android_2018.models.ProblemListDatasModels

import java.io.Serializable

data class ProblemSecondProblemsModel (val id:Int,val identifier:String,val mainProblemIdentifier:String,val title:String):Serializable
