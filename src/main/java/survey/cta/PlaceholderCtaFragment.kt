/*
 * A call-to-action fragment with no views, arguments or colors to handle, which always reports an
 * empty, optional answer.
 */
package survey.cta

import android.view.View
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer

class PlaceholderCtaFragment: CtaBaseFragment<MicroColorScheme>() {

    override fun readArguments() {
    }

    override fun bindViews(view: View) {
    }

    /**
     * An empty list is consistent with isAnswerOptional returning true.
     */
    override fun getAnswers(): List<SurveyAnswer> {
        return emptyList()
    }

    override fun isAnswerOptional(): Boolean {
       return true
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
    }
}
