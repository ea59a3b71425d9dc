/*
 * Shows a survey point question's answers through PointAnswerAdapter and turns the chosen answer
 * into a SurveyAnswer for the survey flow. readArguments builds the adapter from the answer list
 * in reverse order, restores a stored selection, and attaches the adapter to the list. The
 * fragment is the adapter's selection listener between onStart and onStop, and each pick publishes
 * a validation state and submits the answer.
 */
package app.csat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import survey.linearscale.LinearScaleBaseFragment
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import survey.extensions.getRequiredParcelable

/**
 * Single-choice question screen. The chosen answer is saved in onStop and restored in
 * readArguments, keyed by the question id.
 */
public class SurveyPointFragment : LinearScaleBaseFragment<MicroColorScheme>(),
    PointAnswerAdapter.AnswerSelectionListener {
    /**
     * Read lazily from the "SURVEY_POINT" argument that Factory.newInstance stores.
     */
    private val surveyPoint by lazy {
        getRequiredParcelable<SurveyQuestionSurveyPoint>("SURVEY_POINT")
    }
    private var adapter: PointAnswerAdapter? = null
    private lateinit var csatRecyclerView: RecyclerView

    private lateinit var microColorScheme: MicroColorScheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.answerListContent, container, false)
    }

    override fun bindViews(view: View) {
        csatRecyclerView = view.findViewById(ViewIds.answerList)
    }

    /**
     * Returns at most one answer, since the adapter holds a single selection.
     */
    override fun getAnswers(): List<SurveyAnswer> {
        val selectedAnswer = adapter?.selectedAnswer
        if (selectedAnswer != null) {
            return listOf(selectedAnswer.toSurveyAnswer())
        }
        return emptyList()
    }

    override fun hasAnswer(): Boolean {
        return adapter?.selectedAnswer != null
    }

    /**
     * readArguments reads microColorScheme, so this must run first or the lateinit access
     * throws.
     */
    override fun applyColorScheme(colors: MicroColorScheme) {
        this.microColorScheme = colors
    }

    override fun onStart() {
        super.onStart()
        // Only an adapter that already exists at this point gets the listener; when the adapter is
        // null, the call is skipped without error.
        adapter?.listener = this
    }

    override fun onStop() {
        super.onStop()
        saveSelectedAnswer()
        // The listener is removed after the selection is saved, so a stopped fragment gets no
        // selection callbacks.
        adapter?.listener = null
    }

    override fun readArguments() {
        // Answers are shown in reverse of the question's order; a missing list gives an empty
        // adapter.
        val answers = surveyPoint.answers?.reversed() ?: emptyList()
        val state = stateStore().load(surveyPoint.id)
        val selectedAnswer = findSelectedAnswer(answers, state)

        adapter = PointAnswerAdapter(answers, this.microColorScheme)
        // A restored selection publishes validation but does not call onAnswerSubmitted, unlike a
        // click handled in onAnswerSelected.
        selectedAnswer?.let {
            adapter?.selectAnswer(it)
            publishValidation()
        }
        csatRecyclerView.adapter = adapter
    }

    private fun findSelectedAnswer(
        answers: List<QuestionPointAnswer>,
        state: Bundle?
    ): QuestionPointAnswer? {
        // An empty stored bundle, which is what gets saved when nothing was selected, fails
        // containsKey and gives no selection; an id not in the current list also gives null.
        if (state != null && state.containsKey("SELECTED_ANSWER_ID")) {
            val answerId = state.getLong("SELECTED_ANSWER_ID")
            return answers.firstOrNull { it.id == answerId }
        }
        return null
    }

    private fun saveSelectedAnswer() {
        // With no selection the bundle stays empty, but it is still saved under the question id.
        val state = Bundle().apply {
            adapter?.selectedAnswer?.id?.let { putLong("SELECTED_ANSWER_ID", it) }
        }
        stateStore().save(surveyPoint.id, state)
    }

    private fun publishValidation() {
        val state = QuestionValidationState(true, false)
        surveyPointListener.onValidationStateChanged(state)
    }

    override fun onAnswerSelected(answer: QuestionPointAnswer) {
        publishValidation()
        val surveyAnswer = answer.toSurveyAnswer()
        surveyPointListener.onAnswerSubmitted(surveyAnswer, true)
    }

    /**
     * Maps the answer's id to questionAnswerId and its text to answer.
     */
    private fun QuestionPointAnswer.toSurveyAnswer(): SurveyAnswer {
        return SurveyAnswer().apply {
            this.questionAnswerId = this@toSurveyAnswer.id
            this.answer = this@toSurveyAnswer.possibleAnswer
        }
    }

    public object Factory {
        @JvmStatic
        public fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): SurveyPointFragment {
            return SurveyPointFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("SURVEY_POINT", surveyPoint)
                }
            }
        }
    }
}
