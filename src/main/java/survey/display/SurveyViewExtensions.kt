/*
 * Shared helpers that the survey fragments call on their card, footer and header. Each one reads
 * state from the DisplayEngine or from its parameters and writes it straight onto the view.
 */
package survey.display

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import app.survey.tracking.DimenIds
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.presentation.base.views.MicroSurveyFooter
import com.talsano.surveys.presentation.base.views.MicroSurveyHeader
import survey.base.DisplayEngine

fun CardView.applyCardLayout(isEmbed: Boolean) {
    // Works only if the parent supplies MarginLayoutParams; any other type throws
    // ClassCastException.
    val cardLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
    cardLayoutParams.height = if (isEmbed) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
    // An embedded card wraps its content and takes the top margin from dimension resources,
    // truncated by toInt, so 12.7f becomes 12 px. A full-screen card fills its parent with no
    // margin.
    val cardTopMargin = if (isEmbed) resources.getDimension(DimenIds.surveyCardTopMargin) else 0f
    cardLayoutParams.setMargins(0, cardTopMargin.toInt(), 0, 0)
    // Setting layoutParams again makes the view apply the changed height and margins.
    layoutParams = cardLayoutParams
}

fun MicroSurveyFooter.updateFooterVisibility(displayEngine: DisplayEngine) {
    // GONE also frees the footer's space in the layout, which INVISIBLE would not do.
    visibility = if (displayEngine.isFooterHidden()) View.GONE else View.VISIBLE
}

fun MicroSurveyHeader.bindHeader(
    displayEngine: DisplayEngine,
    surveyPoint: SurveyPoint,
) {
    val survey = displayEngine.survey()
    // If the survey, its theme or its settings is null, the header receives null theme settings.
    applyThemeSettings(survey?.theme?.settings, displayEngine.colorScheme())
    val progress = displayEngine.progressFor(surveyPoint)
    // A null survey, null settings or unset flag all count as no progress bar; the progress is
    // computed either way.
    val hasProgress = survey?.settings?.showProgressBar == true
    showProgress(progress, hasProgress)
}
