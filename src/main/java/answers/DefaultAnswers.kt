/*
 * Gives a question screen its own copies of a point's answer options to edit; a point whose
 * answers are null yields an empty list.
 */
package answers

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint

object DefaultAnswers {
    /**
     * Fresh copies of the point's answers, so comments typed on the screen stay off the point.
     */
    fun resolveAnswers(point: SurveyQuestionSurveyPoint): List<QuestionPointAnswer> =
        point.answers.orEmpty().map { it.copy() }
}
