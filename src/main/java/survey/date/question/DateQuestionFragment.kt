/*
 * Shows one date-picking survey question and turns the picked date into a single formatted answer.
 * Factory.newInstance stores the survey point in the arguments, and surveyPoint reads it lazily
 * from there. bindViews must run before readArguments, getAnswers or onStop, because each of them
 * uses the lateinit dateView. onStop writes the calendar's Date to stateStore under the survey
 * point id, and readArguments reads it back to seed the view, so a question that is shown again
 * keeps its earlier pick.
 */
package survey.date.question

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.date.micro.MicroDateView
import survey.checkbox.CheckboxBaseFragment
import survey.extensions.getRequiredParcelable
import java.text.SimpleDateFormat
import java.util.Date

internal class DateQuestionFragment : CheckboxBaseFragment<MicroColorScheme>() {

    /**
     * Throws IllegalStateException on first access if the arguments lack SURVEY_POINT, so the
     * fragment must be built through Factory.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint by lazy { getRequiredParcelable<SurveyQuestionSurveyPoint>(SURVEY_POINT) }
    private lateinit var dateView: MicroDateView

    /**
     * Returns true unconditionally, so the view's current date counts as an answer even if the
     * user never changed it.
     */
    override fun hasAnswer() = true

    override fun getAnswers(): List<SurveyAnswer> {
        val answer = SurveyAnswer()
        // The date comes from the view's calendar at call time, not from any saved state.
        val selectedDate = dateView.calendar.time

        @SuppressLint("SimpleDateFormat")
        val dateText = SimpleDateFormat(dateFormat()).format(selectedDate)

        // answer and content both receive the same formatted text.
        answer.answer = dateText
        answer.content = dateText

        return listOf(answer)
    }

    // Keeps the picked date so it can be restored when the question is shown again
    private fun saveSelectedDate() {
        // The "SELECTED_DATE" key must match the one read in readArguments.
        stateStore()
            .save(surveyPoint.id, bundleOf("SELECTED_DATE" to dateView.calendar.time))
    }

    override fun readArguments() {
        // load yields null when nothing was saved for this id, and then savedDate is null too.
        val savedBundle = stateStore().load(surveyPoint.id)
        val savedDate = savedBundle?.let {
            // From API 33 the typed getSerializable is used. Older versions use the untyped call
            // with a safe cast, so a non-Date value becomes null instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("SELECTED_DATE", Date::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable("SELECTED_DATE") as? Date
            }
        }

        dateView.setup(savedDate)
    }

    override fun bindViews(view: View) {
        dateView = view.findViewById(ViewIds.dateView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.dateQuestion, container, false)

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        dateView.applyColorScheme(colorScheme)
    }

    override fun onStop() {
        super.onStop()
        // Saving after super.onStop records whatever date the view holds when the fragment stops.
        saveSelectedDate()
    }

    internal object Factory {

        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): DateQuestionFragment {
            return DateQuestionFragment().apply {
                // This key must equal the SURVEY_POINT constant that surveyPoint reads back.
                arguments = bundleOf(SURVEY_POINT to surveyPoint)
            }
        }
    }

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
    }
}
