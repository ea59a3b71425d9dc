/*
 * Helpers for tinting a view's background drawable and clipping the view to that background's
 * outline.
 */
package survey.extensions

import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

internal fun View.tintBackground(color: Int) {
    val colorFilter = BlendModeColorFilterCompat
        .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
    // Requires the view to have a background drawable.
    background.colorFilter = colorFilter
}

internal fun View.enableOutlineClipping() {
    // Children are clipped to the background's outline, for example to its rounded corners.
    outlineProvider = ViewOutlineProvider.BACKGROUND
    clipToOutline = true
}
