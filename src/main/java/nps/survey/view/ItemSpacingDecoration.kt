/*
 * Sets each item's offsets in a two-row horizontal grid. Only the left and bottom edges are set:
 * the first item gets the side spacing, the second gets side spacing plus half a column step, and
 * every later item gets the inner spacing.
 */
package nps.survey.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(
    private val itemSize: Int,
    private val innerSpacing: Int,
    private val sideSpacing: Int
) : RecyclerView.ItemDecoration() {

    private fun isFirstPosition(position: Int): Boolean = position == 0

    private fun isSecondPosition(position: Int): Boolean = position == 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The second item is shifted by half a column so the two rows interleave.
        when {
            isFirstPosition(position) -> outRect.left = sideSpacing
            // For itemSize 60 and innerSpacing 8, the second item starts 34 pixels further right
            // than the first.
            isSecondPosition(position) -> outRect.left = sideSpacing + ((innerSpacing + itemSize) / 2)
            else -> outRect.left = innerSpacing
        }
        outRect.bottom = innerSpacing
    }
}
