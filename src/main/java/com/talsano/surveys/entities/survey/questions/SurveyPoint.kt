package com.talsano.surveys.entities.survey.questions

import com.talsano.surveys.entities.SerializableParcelable

/**
 * One step of a survey. type names the kind ("SurveyQuestion", "SurveyNps", "SurveyCta",
 * "SurveyForm"); answerType names how it is answered.
 */
abstract class SurveyPoint(
    val id: Long,
    val type: String,
    val answerType: String,
    val title: String?,
    val introduction: String?,
) : SerializableParcelable()

/**
 * Answers whose id lies in rangeFrom..rangeTo (either end open when null) lead to nextSurveyPointId.
 */
class RangeLogic(
    val rangeFrom: Long?,
    val rangeTo: Long?,
    val nextSurveyPointId: Long,
) : java.io.Serializable
