package com.velnevik.siruab_android_2018.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The reified TypeToken keeps generic arguments that a Class token would erase.
 */
inline fun <reified T> Gson.fromJson(json: String) =
    fromJson<T>(json, object: TypeToken<T>() {}.getType())
