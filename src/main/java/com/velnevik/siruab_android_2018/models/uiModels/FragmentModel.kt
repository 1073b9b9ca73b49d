/*
 * Pairs a display title with the Fragment it labels.
 */
package com.velnevik.siruab_android_2018.models.uiModels

import android.support.v4.app.Fragment

class FragmentModel(val title: String, val fragment: Fragment)
