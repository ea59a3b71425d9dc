/*
 * Carries what the engine decided for one point's footer into the presenter factory: first point
 * or not, the survey's messages, button width, navigation, and whether the point already has a
 * stored answer.
 */
package survey.base

import com.talsano.surveys.entities.survey.SurveyMessages
import java.io.Serializable

/**
 * What the engine tells the factory about the footer to build for a point.
 */
class FragmentArgs(
    val displayMode: DisplayMode,
    val messages: SurveyMessages?,
    val isFullWidthButton: Boolean,
    val navigation: Navigation,
    val isCompleted: Boolean,
    private val introduction: String?,
) {
    /**
     * A blank introduction counts as none.
     */
    fun hasIntroduction() = !introduction.isNullOrBlank()
}

class DisplayMode(val isFirstPoint: Boolean) : Serializable

/**
 * isEmpty: the point shows no submit control; isBackEnabled: a back control may show.
 */
class Navigation(val isEmpty: Boolean, val isBackEnabled: Boolean)
