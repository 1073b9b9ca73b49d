/*
 * Holds one received requirement-or-recommendation record as read-only properties, including an
 * ArrayList of SupportContextStatusModel status entries; implementing Serializable lets the whole
 * record pass through Java object serialization.
 */
package com.velnevik.siruab_android_2018.models

import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextStatusModel

import java.io.Serializable
import java.util.ArrayList

/**
 * Properties typed Any accept a value of any type but never null, so callers must supply something
 * for each; data class equality compares all these fields.
 */
data class ReqOrRecReceiveModel (
	val contextDescription :String,
	val createDate :String,
	val customerCompanyName :String,
	val customerUserGuid :String,
	val customerUserName :String,
	val dealerCompanyName :Any,
	val dealerTransferOrderDescription :Any,
	val dealerUserGuid :Any,
	val dealerUserName :Any,
	val id :Int,
	val identifier :String,
	val mainSupportIdentifier :String,
	val percentage :Int,
	val photos :String,
	val positionGuid :Any,
	val principalGuid :Any,
	val qaProposedSolutions :Any,
	val reqOrRecommendStatus :ArrayList<SupportContextStatusModel>,
	val responseDescription :String,
	val responseFiles :String,
	val responsePhotos :Any,
	val responseVideos :Any,
	val serialNumber :String,
	val statusCode :Int,
	val statusDescription :String,
	val tecDetermination :Any,
	val updateDate :String,
	val videos :String
) :Serializable
