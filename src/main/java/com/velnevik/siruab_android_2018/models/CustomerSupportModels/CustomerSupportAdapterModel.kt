/*
 * Carries one row of display data; Gson fills problemType from the ProblemType key, and every
 * other property from a key of the same name.
 */
package com.velnevik.siruab_android_2018.models.CustomerSupportModels

import com.google.gson.annotations.SerializedName

data class CustomerSupportAdapterModel (val showListType:Boolean,val identifier:String ,val serialNumber:String,@SerializedName("ProblemType") val problemType:String,val type:Int)
