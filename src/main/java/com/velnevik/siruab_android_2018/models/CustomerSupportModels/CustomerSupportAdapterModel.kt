package com.velnevik.siruab_android_2018.models.CustomerSupportModels

/**
 * Unlike SoDetail, this class does not implement Serializable, so Java serialization rejects it.
 */
data class CustomerSupportAdapterModel (val showListType:Boolean,val identifier:String ,val serialNumber:String,val ProblemType:String,val type:Int)
