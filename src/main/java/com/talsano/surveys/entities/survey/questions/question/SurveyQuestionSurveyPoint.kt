/*
 * A question step whose answerType picks how it is answered. The choice, scale, matrix and routing
 * data sit side by side in one serializable point.
 */
package com.talsano.surveys.entities.survey.questions.question

import com.talsano.surveys.entities.SerializableParcelable
import com.talsano.surveys.entities.survey.questions.RangeLogic
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.question.matrix.MatrixColumn
import java.io.Serializable

/**
 * columns and logic have defaults, so callers can leave them out. parsePoint always passes both.
 */
class SurveyQuestionSurveyPoint(
    id: Long,
    answerType: String,
    title: String?,
    introduction: String?,
    val answers: List<QuestionPointAnswer>?,
    val settings: QuestionPointSettings?,
    val columns: List<MatrixColumn> = emptyList(),
    val logic: List<RangeLogic>? = null,
) : SurveyPoint(id, "SurveyQuestion", answerType, title, introduction) {
    companion object {
        @JvmField
        val CREATOR = SerializableParcelable.Creator(SurveyQuestionSurveyPoint::class.java)
    }
}

/**
 * Base of the per answer type settings (numerical, shape, smiley scale).
 */
open class QuestionPointSettings(
    val leftText: String?,
    val rightText: String?,
) : Serializable

/**
 * One possible answer. comment holds what the responder typed into the answer's comment field.
 */
data class QuestionPointAnswer(
    val id: Long,
    val possibleAnswer: String,
    val addingCommentAvailable: Boolean = false,
) : Serializable {
    /**
     * This is declared in the body, so equals, hashCode and copy leave it out. A copy starts with
     * a null comment, but the field is still serialized.
     */
    var comment: String? = null
}
