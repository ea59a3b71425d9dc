/*
 * Gives every survey fragment the same window and root-view styling before a subclass binds its
 * own views. The status bar takes the scheme's answer color in full screen and is transparent
 * otherwise, and the root view gets a dimmed version of that same answer color. Both steps call
 * requireActivity and requireView, so the fragment must be attached and have its view.
 */
package survey.display

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import survey.base.BaseDisplayFragment
import survey.base.DisplayConfiguration
import survey.base.DisplayEngine
import colors.ColorUtils

abstract class BaseSurveyFragment(
    @LayoutRes layoutId: Int,
) : BaseDisplayFragment<MicroColorScheme>(layoutId) {

    /**
     * Overrides must call this, because the status bar and background dim are set only here.
     */
    @CallSuper
    override fun bindSurvey(
        view: View,
        displayEngine: DisplayEngine,
        displayConfiguration: DisplayConfiguration,
        colorScheme: MicroColorScheme,
    ) {
        // For example, when isFullScreen is true the bar gets colorScheme.answer, and when it is
        // false the bar gets Color.TRANSPARENT.
        val statusBarColor = if (displayEngine.isFullScreen()) colorScheme.answer else Color.TRANSPARENT
        applyStatusBarColor(statusBarColor)
        applyBackgroundDim(colorScheme.answer)
    }

    private fun applyStatusBarColor(@ColorInt color: Int) {
        requireActivity().window.apply {
            // The window must draw the system bar backgrounds, or the statusBarColor set below has
            // no effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }

    private fun applyBackgroundDim(@ColorInt answerColor: Int) {
        // Takes the answer color, applies the fixed dim opacity, and sets the result as a plain
        // background color on the root view.
        val backgroundColor = ColorUtils.applyOpacity(answerColor, MicroColorControlOpacity.SurveyBackgroundDim.opacityValue)
        requireView().setBackgroundColor(backgroundColor)
    }
}
