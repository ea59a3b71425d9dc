/*
 * Configures a form point for the display engine. An answer is always required, the submit payload
 * is built from the first answer alone and has no logic target, and the form screen comes from the
 * presenter factory.
 */
package app.survey.point

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import display.AnswerResult
import display.SubmitOptions
import display.SurveyPointController
import survey.base.DisplayConfiguration
import survey.base.DisplayEngine

/**
 * Controller for a form point: one answer per filled field, no logic.
 */
internal class FormSurveyPoint(
    surveyPoint: SurveyFormSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointController<SurveyFormSurveyPoint>(surveyPoint, displayEngine) {

    override fun getValidationSettings() = DisplayConfiguration(
        SubmitOptions(isAnswerRequired = true, submitValidationType = SubmitValidationType.ANSWER_REQUIRED)
    )

    /**
     * answers.first() throws NoSuchElementException on an empty list, so callers must pass at
     * least one answer.
     */
    override fun buildSubmitPayload(answers: List<SurveyAnswer>) =
        AnswerResult(surveyAnswer = answers.first(), logicTargetId = null, surveyQuestionId = surveyPoint.id)

    override fun createPointRenderer() = presenterFactory.createFormPresenter(surveyPoint)
}
