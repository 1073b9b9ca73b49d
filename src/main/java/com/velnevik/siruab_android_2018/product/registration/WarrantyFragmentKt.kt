package com.velnevik.siruab_android_2018.product.registration

/**
 * File-private, so the same names do not clash with ScannerFragment's.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
