/*
 * Draws a thin divider_grey line between RecyclerView items: getItemOffsets reserves a strip below
 * or to the right of each child, and onDraw paints that strip, so both must read the same size and
 * orientation. Call itemDecoration before the list lays out; until then the line is 1px in the
 * Paint's default colour.
 */
package com.velnevik.siruab_android_2018.services.shared

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.velnevik.siruab_android_2018.R

/**
 * A divider line between items: below each row for VERTICAL (1), right of each column for
 * HORIZONTAL (0). itemDecoration sets it up before it is added to a RecyclerView.
 */
class ItemDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint()
    private var size = 1
    private var orientation = LinearLayoutManager.VERTICAL

    fun itemDecoration(context: Context, orientation: Int) {
        this.orientation = orientation
        // 1dp, at least one pixel
        size = Math.max(1, context.resources.displayMetrics.density.toInt())
        paint.color = ContextCompat.getColor(context, R.color.divider_grey)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any value other than VERTICAL takes the column branch, not only HORIZONTAL.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size)
        } else {
            outRect.set(0, 0, size, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line spans the padded width and starts at the child's bottom edge, inside
                // the room the offset left.
                c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(),
                        (parent.width - parent.paddingRight).toFloat(), (child.bottom + size).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), parent.paddingTop.toFloat(),
                        (child.right + size).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
