/*
 * Holds a single row's spacing and how many columns it needs; create ignores the measured sizes.
 */
package utils

import kotlin.math.max

/**
 * Spacing of a single row of answers: every answer in one row, edgeSpacing at both ends and
 * itemSpacing between.
 */
class SpacingHelper private constructor(
    val itemSpacing: Int,
    val edgeSpacing: Int,
    private val answersCount: Int,
) {
    /**
     * Never below 1, so a point with zero answers still gives a usable span count.
     */
    fun spanCount() = max(answersCount, 1)

    companion object {
        /**
         * The row's spacing needs neither the container's width nor its height: the grid adapter
         * divides the row's own width by spanCount.
         */
        @Suppress("UNUSED_PARAMETER")
        fun create(measuredWidth: Int, containerHeight: Int, itemSpacing: Int, edgeSpacing: Int, answersCount: Int) =
            SpacingHelper(itemSpacing, edgeSpacing, answersCount)
    }
}
