package survey.cta

import display.DisplayConfiguration
import display.DisplayEngine
import display.AnswerResult
import display.SubmitOptions
import display.SurveyPointController
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer

class CtaPointController(
    surveyPoint: SurveyCtaSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointController(surveyPoint, displayEngine) {

    /**
     * A CTA cannot be reversed, always shows submit, skips validation and disables input
     * interactions.
     */
    override fun createSubmitState(): DisplayConfiguration {
        val submitOptions = SubmitOptions(
            canReverse = false,
            isVisible = true,
            validationType = SubmitValidationType.NONE
        )

        return DisplayConfiguration(
            submitOptions = submitOptions,
            disableInputInteractions = true
        )
    }

    override fun buildAnswerResult(answers: List<SurveyAnswer>): AnswerResult {
        // Only the first answer is used, and an empty list throws NoSuchElementException. The
        // casts match the point type the constructor accepts.
        val answer = answers.first()
        return AnswerResult(
            singleAnswer = answer,
            redirectToId = (surveyPoint as SurveyCtaSurveyPoint).nextSurveyPointIdDependentFromAnswerType,
            id = (surveyPoint as SurveyCtaSurveyPoint).id,
        )
    }

    override fun createScreen() = CtaScreenFactory.create()
}
