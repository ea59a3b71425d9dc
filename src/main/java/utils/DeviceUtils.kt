/*
 * Reads the orientation, the tablet size class and the screen width from the given Resources'
 * current configuration.
 */
package utils

import android.content.res.Configuration
import android.content.res.Resources

object DeviceUtils {
    /**
     * Both orientation checks are false for an undefined orientation.
     */
    fun isPortrait(resources: Resources) =
        resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    fun isLandscape(resources: Resources) =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Tablets are screens at least 600dp wide at their shortest side.
     */
    fun isTablet(resources: Resources) = resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Pixels, not dp, for the current orientation.
     */
    fun screenWidth(resources: Resources) = resources.displayMetrics.widthPixels
}
