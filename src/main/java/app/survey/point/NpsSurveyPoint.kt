/*
 * Controls an NPS survey point: it requires an answer, turns the first submitted answer into an
 * AnswerResult carrying a logic target resolved from that answer's id, and gets its renderer from
 * presenterFactory.
 */
package app.survey.point

import display.AnswerResult
import survey.base.DisplayConfiguration
import survey.base.DisplayEngine
import display.SubmitOptions
import display.SurveyPointController
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer

internal class NpsSurveyPoint(
    surveyPoint: SurveyNpsSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointController<SurveyNpsSurveyPoint>(surveyPoint, displayEngine) {

    /**
     * An answer is required and empty answers are rejected, with no extra submit validation and
     * with an exit trigger.
     */
    override fun getValidationSettings() = DisplayConfiguration(
        SubmitOptions(
            isAnswerRequired = true,
            allowsEmpty = false,
            submitValidationType = SubmitValidationType.NONE
        ),
        hasExitTrigger = true
    )

    /**
     * Only the first answer is used, and an empty list makes first() throw NoSuchElementException.
     */
    override fun buildSubmitPayload(answers: List<SurveyAnswer>) =
        answers.first().let {
            AnswerResult(
                surveyAnswer = it,
                logicTargetId = getLogicTarget(it.answerId),
                surveyQuestionId = surveyPoint.id
            )
        }


    override fun createPointRenderer(): ThemedSurveyPoint<out ColorScheme> {
        return presenterFactory.createNpsPresenter(surveyPoint)
    }

    /**
     * Returns null without calling the resolver when answerId is null, and passes absent logic
     * settings as an empty list.
     */
    private fun getLogicTarget(answerId: Long?): Long? =
        if (answerId == null)
            null
        else
            displayEngine.rangeLogicResolver().resolve(
                /* solvableId = */ answerId,
                /* rangeLogicList = */ surveyPoint.settings.logic ?: listOf()
            )

}
