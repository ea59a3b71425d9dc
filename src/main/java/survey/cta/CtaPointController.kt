/*
 * Sets how a call-to-action point takes part in submission. The submit is visible and not
 * reversible, with no validation and with input interactions disabled. The payload is built from
 * the first answer, using the point's own next id as the logic target.
 */
package survey.cta

import display.AnswerResult
import display.SubmitOptions
import display.SurveyPointController
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import survey.base.DisplayConfiguration
import survey.base.DisplayEngine

class CtaPointController(
    surveyPoint: SurveyCtaSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointController<SurveyCtaSurveyPoint>(surveyPoint, displayEngine) {

    override fun getValidationSettings(): DisplayConfiguration {
        val submitOptions = SubmitOptions(
            canReverse = false,
            isVisible = true,
            submitValidationType = SubmitValidationType.NONE
        )

        return DisplayConfiguration(
            submitOptions = submitOptions,
            disableInputInteractions = true
        )
    }

    override fun buildSubmitPayload(answers: List<SurveyAnswer>): AnswerResult {
        // Only the first answer is used, and an empty list throws NoSuchElementException.
        val answer = answers.first()
        // The logic target comes from the survey point alone and never from the answer's contents,
        // so every answer maps to the same next point.
        return AnswerResult(
            surveyAnswer = answer,
            logicTargetId = surveyPoint.nextSurveyPointIdDependentFromAnswerType,
            surveyQuestionId = surveyPoint.id,
        )
    }

    override fun createPointRenderer() = presenterFactory.createIntroPresenter()
}
