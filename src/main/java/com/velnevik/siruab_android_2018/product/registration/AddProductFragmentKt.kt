package com.velnevik.siruab_android_2018.product.registration

/**
 * File-private argument keys; each other file declares its own copies.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
