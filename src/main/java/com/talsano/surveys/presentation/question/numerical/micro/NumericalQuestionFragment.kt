/*
 * Fragment for one micro-themed numerical question. It reads the survey point from its arguments,
 * binds a MicroNumericalView and reports answers to surveyPointListener. In onStop it writes the
 * selected answer's id to stateStore under the survey point's id. readArguments reads that id
 * back, restores the selection and marks the question valid. The fragment registers itself as the
 * view's click listener in onStart and clears it in onStop.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import utils.DeviceUtils
import survey.extensions.getRequiredParcelable
import survey.numerical.NumericalBaseFragment

internal class NumericalQuestionFragment : NumericalBaseFragment<MicroColorScheme>(), AnswerAdapter.OnItemClickListener {

    /**
     * Read lazily from the arguments that FragmentFactory.newInstance stores under SURVEY_POINT.
     */
    private val surveyPoint by lazy { getRequiredParcelable<SurveyQuestionSurveyPoint>(SURVEY_POINT) }
    private lateinit var numericalView: MicroNumericalView

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
    }

    object FragmentFactory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): NumericalQuestionFragment {
            val fragment = NumericalQuestionFragment()

            val arguments = Bundle().apply { putParcelable(SURVEY_POINT, surveyPoint) }
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentMicroNumerical, container, false)
    }

    override fun bindViews(view: View) {
        numericalView = view.findViewById(ViewIds.microNumericalView)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        numericalView.applyColorScheme(colorScheme)
    }

    override fun onItemClick(answer: QuestionPointAnswer) {
        // A click marks the question valid and submits the single chosen answer at once.
        setValid()

        val surveyAnswer = answer.toSurveyAnswer()
        surveyPointListener.onAnswerSubmitted(surveyAnswer, true)
    }

    private fun QuestionPointAnswer.toSurveyAnswer(): SurveyAnswer {
        return SurveyAnswer().apply {
            // Inside apply, bare names resolve to the SurveyAnswer first, so the labels make sure
            // the QuestionPointAnswer's id and text are the ones copied.
            questionAnswerId = this@toSurveyAnswer.id
            answer = this@toSurveyAnswer.possibleAnswer
        }
    }

    override fun onStart() {
        super.onStart()
        numericalView.setOnItemClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        // State is saved on every stop, so a later readArguments can restore the choice.
        saveState()
        numericalView.setOnItemClickListener(null)
    }

    override fun getAnswers(): List<SurveyAnswer> {
        val selectedAnswer = numericalView.getSelectedAnswer()
        // No selection gives an empty list; otherwise the list holds exactly one answer.
        if (selectedAnswer == null) return emptyList()

        return listOf(selectedAnswer.toSurveyAnswer())
    }

    override fun hasAnswer(): Boolean {
        return numericalView.getSelectedAnswer() != null
    }

    override fun readArguments() {
        val bundle = stateStore().load(surveyPoint.id)
        val answers = surveyPoint.answers ?: emptyList()
        val selectedAnswer = findSelectedAnswer(answers, bundle)

        val isLandscape = DeviceUtils.isLandscape(resources)
        numericalView.bind(isLandscape, surveyPoint, selectedAnswer)

        // A restored answer counts as valid without a new click.
        if (selectedAnswer != null) {
            setValid()
        }
    }

    private fun saveState() {
        val bundle = Bundle().apply {
            // With no selection, return@apply leaves the bundle empty. Saving it replaces any id
            // stored earlier, so the next load restores nothing.
            val selectedAnswer = numericalView.getSelectedAnswer() ?: return@apply
            putLong(SELECTED_ANSWER_ID, selectedAnswer.id)
        }

        stateStore().save(surveyPoint.id, bundle)
    }

    private fun findSelectedAnswer(allAnswers: List<QuestionPointAnswer>, bundle: Bundle?): QuestionPointAnswer? {
        // The containsKey check keeps getLong's default from being taken as an id. A stored id
        // with no match in the current answers yields null; for example, a stored 42 with answers
        // 40 and 41 restores nothing.
        if (bundle != null && bundle.containsKey(SELECTED_ANSWER_ID)) {
            val selectedAnswerId: Long = bundle.getLong(SELECTED_ANSWER_ID)
            return allAnswers.firstOrNull { it.id == selectedAnswerId }
        }
        return null
    }

    private fun setValid() {
        surveyPointListener.onValidationStateChanged(QuestionValidationState(true, false))
    }
}
