/*
 * Gson type token that keeps PublicAPIModel<String> for parsing staff resolution replies.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel

class StaffSolvingIssuesTypeToken : TypeToken<PublicAPIModel<String>>()
