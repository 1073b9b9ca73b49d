/*
 * Offsets ignore position, so with 8 top and 8 bottom, neighbouring rows sit 16 pixels apart and
 * edge items keep 8 against the list border.
 */
package com.velnevik.siruab_android_2018.services.shared

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Puts the given space, in pixels, around every item.
 */
class SpaceItemDecoration(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
