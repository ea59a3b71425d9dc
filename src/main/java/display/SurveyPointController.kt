/*
 * Base of the per-point controllers. A subclass supplies the validation settings, the fragment
 * that renders the point, and how answers become an AnswerResult. The shared methods hand these to
 * the display engine. bindContent places the renderer in a container, and bindAnswers places a
 * footer configured by the subclass's validation settings.
 */
package display

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import app.survey.tracking.StringResources
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import survey.base.BaseSurveyFragment
import survey.base.DisplayConfiguration
import survey.base.DisplayEngine

/**
 * Drives one survey point: which screen shows it, how it is validated and what its answers lead
 * to.
 */
abstract class SurveyPointController<T : SurveyPoint>(
    val surveyPoint: T,
    protected val displayEngine: DisplayEngine,
) {
    protected val presenterFactory get() = displayEngine.presenterFactory

    abstract fun getValidationSettings(): DisplayConfiguration

    abstract fun buildSubmitPayload(answers: List<SurveyAnswer>): AnswerResult

    abstract fun createPointRenderer(): BaseSurveyFragment<out ColorScheme>

    /**
     * The screen is shown together with the footer, in bindAnswers.
     */
    fun bindContent(card: Fragment, containerId: Int) =
        displayEngine.showScreen(containerId, createPointRenderer())

    fun bindAnswers(card: Fragment, containerId: Int) =
        displayEngine.showFooter(card, containerId, surveyPoint, getValidationSettings())

    fun openPoweredByLink(activity: Activity?) {
        // A null activity makes the call do nothing.
        activity ?: return
        // Opens the link held in the string resources with whichever app handles ACTION_VIEW.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(StringResources.poweredByLink))))
    }
}
