/*
 * Shows a survey point inside a card with a header, content, answers and a footer. bindSurvey
 * first calls the base class for the status bar and the dim. It then finds the views, attaches the
 * close and powered-by handlers, and sizes the card. Next it sets clipping and tints the views,
 * lets the presenter fill the content and answer containers, and finally sets the header progress
 * and footer visibility. The lateinit fields are valid only once bindViews has run, so it must
 * come before every step that uses them.
 */
package survey.display

import android.view.View
import android.view.ViewGroup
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

class SimpleSurveyFragment : BaseSurveyFragment(LayoutIds.simpleSurvey) {

    private lateinit var viewContainer: CardView
    private lateinit var surveyContainer: ConstraintLayout
    private lateinit var surveyHeaderView: MicroSurveyHeader
    private lateinit var surveyFooterView: MicroSurveyFooter

    override fun bindSurvey(
        view: View,
        displayEngine: DisplayEngine,
        displayConfiguration: DisplayConfiguration,
        colorScheme: MicroColorScheme,
    ) {
        // Required by @CallSuper; this sets the status bar color and the root background dim.
        super.bindSurvey(view, displayEngine, displayConfiguration, colorScheme)

        bindViews(view)
        bindListeners(displayEngine)

        // The card counts as embedded when the engine is not full screen. For example, in full
        // screen this passes false, so the card gets MATCH_PARENT height and no top margin.
        viewContainer.applyCardLayout(!displayEngine.isFullScreen())
        updateClipping(view, displayConfiguration)
        applyColors(colorScheme)

        // The presenter fills the ViewGroups with these ids, so the layout must contain them.
        presenter.bindContent(this, ViewIds.content)
        presenter.bindAnswers(this, ViewIds.answers)

        // The header's progress depends on presenter.surveyPoint, which has already been bound
        // above.
        surveyHeaderView.bindHeader(displayEngine, presenter.surveyPoint)
        surveyFooterView.updateFooterVisibility(displayEngine)
    }

    private fun bindViews(view: View) {
        viewContainer = view.findViewById(ViewIds.viewContainer)
        surveyContainer = view.findViewById(ViewIds.surveyContainer)
        surveyHeaderView = view.findViewById(ViewIds.surveyHeader)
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
        // The survey container and the content group both take the same clipping flag from the
        // configuration.
        view.findViewById<ViewGroup>(ViewIds.surveyContainer).clipChildren = displayConfiguration.shouldClipChildren()
        view.findViewById<ViewGroup>(ViewIds.content).clipChildren = displayConfiguration.shouldClipChildren()
    }

    private fun applyColors(colorScheme: MicroColorScheme) {
        // SRC_IN keeps the shape and alpha of the container's background drawable but replaces its
        // colors with the scheme background. This relies on the layout giving the container a
        // background.
        surveyContainer.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            colorScheme.background, BlendModeCompat.SRC_IN
        )
        surveyHeaderView.applyColorScheme(colorScheme)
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
