/*
 * The NPS step of a survey: the 0 to 10 scale with optional end labels, a layout choice, and range
 * logic that routes answers to later points.
 */
package com.talsano.surveys.entities.survey.questions.nps

import com.talsano.surveys.entities.SerializableParcelable
import com.talsano.surveys.entities.survey.questions.RangeLogic
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import java.io.Serializable

class SurveyNpsSurveyPoint(
    id: Long,
    title: String?,
    introduction: String?,
    val settings: SurveyNpsPointSettings,
) : SurveyPoint(id, "SurveyNps", "nps", title, introduction) {
    companion object {
        @JvmField
        val CREATOR = SerializableParcelable.Creator(SurveyNpsSurveyPoint::class.java)
    }
}

/**
 * parsePoint always builds this object. When the JSON has no settings, every field is null and
 * logic is empty.
 */
class SurveyNpsPointSettings(
    val answersLayout: AnswerLayout?,
    val textOnTheLeft: String?,
    val textOnTheRight: String?,
    val logic: List<RangeLogic>?,
) : Serializable

/**
 * The names must match the JSON answersLayout exactly, because parsePoint uses valueOf.
 */
enum class AnswerLayout { Default, Horizontal }
