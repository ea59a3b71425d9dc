/*
 * Abstract card for one survey point. The engine must set presenter and displayEngine before the
 * view is created. Once the view exists, the subclass's bindSurvey receives the engine, the
 * controller's validation settings as the display configuration, and the survey's color scheme.
 */
package survey.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.talsano.surveys.entities.survey.theme.ColorScheme
import display.SurveyPointController

/**
 * The card one survey point is shown in; presenter puts the question screen and the footer into
 * it.
 */
abstract class BaseDisplayFragment<T : ColorScheme>(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    lateinit var presenter: SurveyPointController<*>
    lateinit var displayEngine: DisplayEngine

    abstract fun bindSurvey(
        view: View,
        displayEngine: DisplayEngine,
        displayConfiguration: DisplayConfiguration,
        colorScheme: T,
    )

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast to T is not checked at run time, so a subclass whose T differs from the
        // engine's scheme fails only where it uses the scheme.
        bindSurvey(view, displayEngine, presenter.getValidationSettings(), displayEngine.colorScheme() as T)
    }
}
