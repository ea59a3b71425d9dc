/*
 * Parcelable holder of one point's navigation footer settings, read through getters. Parceling
 * goes through SerializableParcelable, and CREATOR is the static field Android looks up when
 * unparceling.
 */
package survey.display

import com.talsano.surveys.entities.SerializableParcelable
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import survey.base.DisplayMode

/**
 * Arguments of the navigation footer of one point.
 */
class FragmentArgs(
    private val surveyPoint: SurveyPoint,
    private val displayMode: DisplayMode,
    private val messages: SurveyMessages,
    private val isFullWidthButton: Boolean,
) : SerializableParcelable() {
    fun surveyPoint() = surveyPoint

    fun isFirstPoint() = displayMode.isFirstPoint

    fun messages() = messages

    fun isFullWidthButton() = isFullWidthButton

    companion object {
        @JvmField
        val CREATOR = SerializableParcelable.Creator(FragmentArgs::class.java)
    }
}
