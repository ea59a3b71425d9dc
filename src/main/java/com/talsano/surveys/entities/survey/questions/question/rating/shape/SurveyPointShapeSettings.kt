/*
 * Settings for shape-rating questions: the shared labels plus the shape to draw, which is null
 * when unset.
 */
package com.talsano.surveys.entities.survey.questions.question.rating.shape

import com.talsano.surveys.entities.survey.questions.question.QuestionPointSettings

class SurveyPointShapeSettings(
    leftText: String?,
    rightText: String?,
    val shape: Shape?,
) : QuestionPointSettings(leftText, rightText)

enum class Shape { Star, Heart, Circle }
