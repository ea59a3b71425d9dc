/*
 * The form step of a survey: a list of typed input fields, each of which may be required. The
 * point is parcelled as one serialized object.
 */
package com.talsano.surveys.entities.survey.questions.form

import com.talsano.surveys.entities.SerializableParcelable
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import java.io.Serializable

class SurveyFormSurveyPoint(
    id: Long,
    title: String?,
    introduction: String?,
    val fields: List<FormField>,
) : SurveyPoint(id, "SurveyForm", "form", title, introduction) {
    companion object {
        /**
         * The static creator that Android uses to unparcel this point.
         */
        @JvmField
        val CREATOR = SerializableParcelable.Creator(SurveyFormSurveyPoint::class.java)
    }
}

/**
 * One input of a form; type names what it asks for ("email", "first_name", ...).
 */
class FormField(val id: Long, val type: String, val label: String, val required: Boolean) : Serializable
