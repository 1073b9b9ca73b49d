/*
 * An Exception subclass that carries only a message string.
 */
package com.velnevik.siruab_android_2018.repository

class SirubaAPIException(message: String) : Exception(message)
