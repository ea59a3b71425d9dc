/*
 * Adds to a question screen the submitListener the engine sets before the footer is committed,
 * plus an empty onValidationChanged hook that footers override to react to validation.
 */
package survey.base

import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.theme.ColorScheme
import display.SubmitListener

/**
 * Base of the footers under a question screen: they submit, go back or go on through
 * submitListener and follow the screen's validation.
 */
abstract class BaseQuestionFragment<T : ColorScheme> : BaseSurveyFragment<T>() {
    lateinit var submitListener: SubmitListener

    open fun onValidationChanged(validationState: QuestionValidationState) {}
}
