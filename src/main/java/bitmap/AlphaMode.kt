/*
 * Three alpha outcomes that BackgroundPainter.paintBackground reports after drawing.
 */
package bitmap

internal enum class AlphaMode {
    UNCHANGED,
    TRANSLUCENT,
    OPAQUE
}
