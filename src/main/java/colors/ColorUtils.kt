/*
 * Opacity outside 0 to 1 is clamped first, and the alpha is truncated, so 0.5 gives 127.
 */
package colors

import android.graphics.Color

object ColorUtils {
    /**
     * The colour with its alpha set to opacity (0 to 1); for example 0x112233 at 0.5 gives
     * 0x7F112233.
     */
    fun applyOpacity(color: Int, opacity: Float): Int =
        Color.argb((opacity.coerceIn(0f, 1f) * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
}
