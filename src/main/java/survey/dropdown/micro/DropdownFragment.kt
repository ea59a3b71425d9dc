/*
 * Shows a question point as a Spinner whose row 0 is a prompt and whose later rows are the point's
 * answers. readArguments builds the adapter, restores the last choice from the engine's state
 * store, and reports validation on every selection. getAnswers returns the chosen answer only.
 * onStop saves the choice's id under the point id, so a screen shown again through back restores
 * it.
 */
package survey.dropdown.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.core.os.bundleOf
import answers.toSurveyAnswer
import app.survey.tracking.LayoutIds
import app.survey.tracking.StringResources
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import drawables.AnswerBackgroundProvider
import survey.dropdown.DropdownBaseFragment
import survey.extensions.getRequiredParcelable

/**
 * Dropdown screen: a prompt, then the point's answers. Choosing an answer answers the point.
 */
class DropdownFragment : DropdownBaseFragment<MicroColorScheme>() {
    /**
     * Read lazily from arguments, so it works only on an instance created by Factory.newInstance.
     */
    private val surveyPoint by lazy { getRequiredParcelable<SurveyQuestionSurveyPoint>(SURVEY_POINT) }
    private lateinit var dropdown: Spinner
    /**
     * Null while the prompt row is selected.
     */
    private var selected: QuestionPointAnswer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.dropdown, container, false)

    override fun bindViews(view: View) {
        dropdown = view.findViewById(ViewIds.dropdown)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        dropdown.background = AnswerBackgroundProvider.create(requireContext(), colorScheme, false)
    }

    override fun readArguments() {
        val answers = surveyPoint.answers.orEmpty()
        val labels = listOf(getString(StringResources.dropdownPrompt)) + answers.map { it.possibleAnswer }
        dropdown.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, labels)
        // Gives -1 when the Bundle holds no id and null when nothing was saved for this point;
        // neither matches an answer.
        val savedId = stateStore().load(surveyPoint.id)?.getLong(SELECTED_ANSWER_ID, -1)
        // indexOfFirst returns -1 when nothing matches, so adding 1 selects row 0, the prompt. For
        // example, a saved answer at index 2 selects row 3.
        dropdown.setSelection(answers.indexOfFirst { it.id == savedId } + 1)
        dropdown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the prompt.
                selected = answers.getOrNull(position - 1)
                // Valid exactly when a real answer is selected, so choosing the prompt again
                // disables submit in footers that follow validation.
                surveyPointListener.onValidationStateChanged(QuestionValidationState(selected != null, false))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun getAnswers(): List<SurveyAnswer> = listOfNotNull(selected?.toSurveyAnswer())

    override fun onStop() {
        super.onStop()
        // Only the prompt selected means an empty Bundle is saved, so the next load falls back to
        // -1 and the prompt.
        stateStore().save(surveyPoint.id, Bundle().apply { selected?.let { putLong(SELECTED_ANSWER_ID, it.id) } })
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint) =
            DropdownFragment().apply { arguments = bundleOf(SURVEY_POINT to surveyPoint) }
    }

    private companion object {
        const val SURVEY_POINT = "SURVEY_POINT"
        const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
    }
}
