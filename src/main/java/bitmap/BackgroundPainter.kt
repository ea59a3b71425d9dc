/*
 * Paints a background onto a Canvas and reports the resulting AlphaMode.
 */
package bitmap

import android.graphics.Canvas

internal interface BackgroundPainter {
    fun paintBackground(canvas: Canvas): AlphaMode
}
