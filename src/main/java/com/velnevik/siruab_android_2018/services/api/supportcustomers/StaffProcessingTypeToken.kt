/*
 * Captures the generic type PublicAPIModel<outStaffModel> so Gson can deserialize staff-processing
 * replies.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.outStaffModel

class StaffProcessingTypeToken : TypeToken<PublicAPIModel<outStaffModel>>()
