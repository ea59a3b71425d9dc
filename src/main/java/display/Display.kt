/*
 * Holds the plain values that pass between a survey point's display and its controller: the submit
 * options, the result of a submission, and the listener the footer calls on submit, back and next.
 */
package display

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * How a point's answer is submitted: whether one is needed, whether the submit control shows and
 * whether the responder may go back from it.
 */
class SubmitOptions(
    val isAnswerRequired: Boolean = false,
    val allowsEmpty: Boolean = true,
    val submitValidationType: SubmitValidationType = SubmitValidationType.NONE,
    val canReverse: Boolean = true,
    val isVisible: Boolean = true,
)

/**
 * A submitted answer, the point the survey's logic leads to (null: the next one) and the point it
 * answers.
 */
class AnswerResult(
    val surveyAnswer: SurveyAnswer,
    val logicTargetId: Long?,
    val surveyQuestionId: Long,
)

interface SubmitListener {
    fun onSubmit()
    fun onBack()
    fun onNext()
}
