package size

/**
 * The size, in pixels, a transformation is asked to produce.
 */
internal data class Size(val width: Int, val height: Int)
