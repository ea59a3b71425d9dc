/*
 * Turns a chosen question option into the answer record that is submitted, by copying the option's
 * id and its text.
 */
package answers

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * The answer as it is submitted: the chosen option's id and text.
 */
fun QuestionPointAnswer.toSurveyAnswer() = SurveyAnswer().also {
    it.questionAnswerId = id
    it.answer = possibleAnswer
}
