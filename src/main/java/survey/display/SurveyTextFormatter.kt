/*
 * Builds navigation footer texts on demand from the survey's messages and the context's string
 * resources. subtitle returns an empty string, not null, for every answer type other than exactly
 * "multiple".
 */
package survey.display

import android.content.Context
import app.survey.tracking.StringResources
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import survey.extensions.orDefaultIfBlank

/**
 * Texts of the navigation footer: the survey's own where it sets them, else the SDK's.
 */
class SurveyTextFormatter(private val messages: SurveyMessages) {
    /**
     * The survey's nextText is passed through orDefaultIfBlank with the SDK's NEXT string as the
     * default.
     */
    fun title(context: Context): String =
        messages.nextText.orDefaultIfBlank(context.getString(StringResources.NEXT))

    /**
     * A hint under the controls: multiple-choice points say that several answers may be chosen.
     */
    fun subtitle(context: Context, surveyPoint: SurveyPoint): String =
        if (surveyPoint.answerType == "multiple") context.getString(StringResources.multipleChoiceHint) else ""
}
