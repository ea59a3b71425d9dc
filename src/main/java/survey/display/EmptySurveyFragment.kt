/*
 * Neither passes a layout nor overrides onCreateView, so the fragment has no view and its empty
 * bind and color methods are never reached.
 */
package survey.display

import android.view.View
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import survey.base.BaseQuestionFragment

/**
 * The footer of points that submit on their own: it shows nothing.
 */
class EmptySurveyFragment : BaseQuestionFragment<MicroColorScheme>() {
    override fun bindViews(view: View) {}

    override fun applyColorScheme(colorScheme: MicroColorScheme) {}
}
