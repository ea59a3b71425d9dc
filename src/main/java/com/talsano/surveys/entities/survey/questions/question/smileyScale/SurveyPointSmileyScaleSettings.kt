/*
 * Settings for smiley-scale questions. They hold only the shared left and right labels.
 */
package com.talsano.surveys.entities.survey.questions.question.smileyScale

import com.talsano.surveys.entities.survey.questions.question.QuestionPointSettings

class SurveyPointSmileyScaleSettings(leftText: String?, rightText: String?) : QuestionPointSettings(leftText, rightText)
