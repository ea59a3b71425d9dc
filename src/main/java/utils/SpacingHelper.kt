package utils

import kotlin.math.max

/**
 * Spacing of a single row of answers: every answer in one row, edgeSpacing at both ends and
 * itemSpacing between.
 */
class SpacingHelper private constructor(
    val measuredWidth: Int,
    val containerHeight: Int,
    val itemSpacing: Int,
    val edgeSpacing: Int,
    private val answersCount: Int,
) {
    fun spanCount() = max(answersCount, 1)

    companion object {
        fun create(measuredWidth: Int, containerHeight: Int, itemSpacing: Int, edgeSpacing: Int, answersCount: Int) =
            SpacingHelper(measuredWidth, containerHeight, itemSpacing, edgeSpacing, answersCount)
    }
}
