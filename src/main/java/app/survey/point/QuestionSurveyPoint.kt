/*
 * Configures a question point for the display engine: which submit options apply, how the first
 * submitted answer becomes a result with its logic target, and which screen the answer type
 * selects. The display engine supplies the range logic resolver and the text formatter, and the
 * presenter factory builds each screen. An answer type that is not in the when list fails at
 * screen creation with IllegalArgumentException.
 */
package app.survey.point

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import display.AnswerResult
import display.SubmitOptions
import display.SurveyPointController
import survey.base.BaseSurveyFragment
import survey.base.DisplayConfiguration
import survey.base.DisplayEngine

/**
 * Controller for a question point; its answer type chooses the screen.
 */
internal class QuestionSurveyPoint(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointController<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {

    /**
     * Screens that submit on the first tap show no submit control.
     */
    override fun getValidationSettings() = DisplayConfiguration(
        SubmitOptions(
            isAnswerRequired = true,
            allowsEmpty = false,
            submitValidationType = SubmitValidationType.ANSWER_REQUIRED,
            isVisible = surveyPoint.answerType !in SUBMIT_ON_TAP
        )
    )

    /**
     * The first answer's chosen option decides the logic target.
     */
    override fun buildSubmitPayload(answers: List<SurveyAnswer>) =
        answers.first().let {
            // A null option id gives no logic target. Otherwise the id is resolved against the
            // point's logic, or against an empty list when the point has none.
            val answerId = it.questionAnswerId
            AnswerResult(
                surveyAnswer = it,
                logicTargetId = answerId?.let { id -> displayEngine.rangeLogicResolver().resolve(id, surveyPoint.logic ?: listOf()) },
                surveyQuestionId = surveyPoint.id
            )
        }

    /**
     * answerType is matched as an exact string. For example, "csat" gets the linear scale screen
     * and is also in SUBMIT_ON_TAP, so its submit control is hidden.
     */
    override fun createPointRenderer(): BaseSurveyFragment<out ColorScheme> = when (surveyPoint.answerType) {
        "single", "csat" -> presenterFactory.createLinearScalePresenter(surveyPoint)
        "multiple" -> presenterFactory.createOpenQuestionPresenter(surveyPoint)
        "numerical_scale" -> presenterFactory.createNumericalMicroPresenter(surveyPoint)
        "rating", "smiley_scale" -> presenterFactory.createRatingPresenter(surveyPoint)
        "date" -> presenterFactory.createCheckboxPresenter(surveyPoint)
        "matrix" -> presenterFactory.createRecallPresenter(
            surveyPoint,
            displayEngine.textFormatter().format(surveyPoint.introduction).orEmpty(),
            displayEngine.textFormatter().format(surveyPoint.title).orEmpty()
        )
        "slider" -> presenterFactory.createSliderPresenter(surveyPoint)
        "dropdown" -> presenterFactory.createDropdownPresenter(surveyPoint)
        "tag" -> presenterFactory.createTagPresenter(surveyPoint)
        else -> throw IllegalArgumentException("Unsupported answer type: ${surveyPoint.answerType}")
    }

    private companion object {
        /**
         * A type listed here has its submit control hidden. Its screen must therefore submit by
         * itself, or the answer could not be sent.
         */
        val SUBMIT_ON_TAP = listOf("single", "csat", "numerical_scale", "rating", "smiley_scale")
    }
}
