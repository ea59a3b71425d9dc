/*
 * Settings for numeric-scale questions. They add nothing to the shared labels.
 */
package com.talsano.surveys.entities.survey.questions.question.rating.numerical

import com.talsano.surveys.entities.survey.questions.question.QuestionPointSettings

class SurveyPointNumericalSettings(leftText: String?, rightText: String?) : QuestionPointSettings(leftText, rightText)
