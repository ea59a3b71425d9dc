/*
 * Shows a survey point in a card, with a title and introduction text above the presenter's content
 * and answers. bindSurvey keeps a fixed order. It calls the base class first, then assigns the
 * lateinit views, installs the close and powered-by handlers, sets card size, clipping and colors,
 * and lets the presenter fill its containers. After that it writes the formatted title and
 * introduction, and finally sets the header progress and footer visibility. Clipping here is set
 * on the outer container instead of the survey container. The title and introduction take the
 * scheme's question color for both their text and their links. Every view id looked up in
 * bindViews must exist in this layout, or the lateinit assignments fail.
 */
package survey.display

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.views.MicroSurveyFooter
import com.talsano.surveys.presentation.base.views.MicroSurveyHeader
import listeners.ClickListener
import survey.base.DisplayConfiguration
import survey.base.DisplayEngine
import survey.extensions.setHtmlText
import survey.extensions.setTextAndLinkColor

class TitleSurveyFragment : BaseSurveyFragment(LayoutIds.titleSurvey) {

    private lateinit var viewContainer: CardView
    private lateinit var surveyContainer: ConstraintLayout
    private lateinit var surveyHeaderView: MicroSurveyHeader
    private lateinit var surveyIntroductionTextView: TextView
    private lateinit var surveyTitleTextView: TextView
    private lateinit var surveyFooterView: MicroSurveyFooter

    override fun bindSurvey(
        view: View,
        displayEngine: DisplayEngine,
        displayConfiguration: DisplayConfiguration,
        colorScheme: MicroColorScheme,
    ) {
        // Required by @CallSuper; this sets the status bar color and the root background dim from
        // the answer color.
        super.bindSurvey(view, displayEngine, displayConfiguration, colorScheme)

        bindViews(view)
        bindListeners(displayEngine)

        // The card counts as embedded whenever the engine is not full screen, which gives it
        // wrap-content height and the card top margin.
        viewContainer.applyCardLayout(!displayEngine.isFullScreen())
        updateClipping(view, displayConfiguration)
        applyColors(colorScheme)

        // The presenter fills the ViewGroups with these ids, so both must exist in this layout.
        presenter.bindContent(this, ViewIds.content)
        presenter.bindAnswers(this, ViewIds.answers)

        // The engine's formatter processes the title first, and the result is then shown as HTML.
        surveyTitleTextView.setHtmlText(
            displayEngine.textFormatter().format(presenter.surveyPoint.title)
        )
        // The introduction goes through the same format-then-HTML path as the title.
        surveyIntroductionTextView.setHtmlText(
            displayEngine.textFormatter().format(presenter.surveyPoint.introduction)
        )
        surveyHeaderView.bindHeader(displayEngine, presenter.surveyPoint)
        surveyFooterView.updateFooterVisibility(displayEngine)
    }

    private fun bindViews(view: View) {
        viewContainer = view.findViewById(ViewIds.viewContainer)
        surveyContainer = view.findViewById(ViewIds.surveyContainer)
        surveyHeaderView = view.findViewById(ViewIds.surveyHeader)
        surveyTitleTextView = view.findViewById(ViewIds.surveyTitle)
        surveyIntroductionTextView = view.findViewById(ViewIds.surveyIntroduction)
        surveyFooterView = view.findViewById(ViewIds.surveyFooter)
    }

    private fun bindListeners(displayEngine: DisplayEngine) {
        surveyHeaderView.setOnCloseButtonListener(CloseButtonListener(displayEngine))
        surveyFooterView.setOnPoweredByClick {
            // Passes the nullable activity unchanged, so a click after the fragment detaches hands
            // the presenter null.
            presenter.openPoweredByLink(activity)
        }
    }

    private fun updateClipping(view: View, displayConfiguration: DisplayConfiguration) {
        // Here the outer container and the content group share the configuration's clipping flag;
        // the survey container itself is left unchanged.
        view.findViewById<ViewGroup>(ViewIds.outerContainer).clipChildren = displayConfiguration.shouldClipChildren()
        view.findViewById<ViewGroup>(ViewIds.content).clipChildren = displayConfiguration.shouldClipChildren()
    }

    private fun applyColors(colorScheme: MicroColorScheme) {
        // SRC_IN keeps the alpha and shape of the background drawable and replaces its colors with
        // colorScheme.background.
        surveyContainer.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            colorScheme.background, BlendModeCompat.SRC_IN
        )
        surveyHeaderView.applyColorScheme(colorScheme)
        // Sets both the text color and the link color to the question color, so HTML links match
        // the body text.
        surveyTitleTextView.setTextAndLinkColor(colorScheme.question)
        surveyIntroductionTextView.setTextAndLinkColor(colorScheme.question)
        surveyFooterView.applyColorScheme(colorScheme)
    }

    /**
     * Any tap on the header's close button closes the display engine.
     */
    class CloseButtonListener(
        private val displayEngine: DisplayEngine,
    ) : ClickListener() {
        override fun handleClick(view: View) {
            displayEngine.close()
        }
    }
}
