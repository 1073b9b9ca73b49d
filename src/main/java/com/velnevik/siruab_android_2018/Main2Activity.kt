package com.velnevik.siruab_android_2018

import android.support.v7.app.AppCompatActivity

/**
 * Target of the ARouter route /Home/RecommendGoddess.
 */
class Main2Activity : AppCompatActivity()
