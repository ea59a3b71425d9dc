package com.talsano.surveys.entities.survey.questions.cta

import com.talsano.surveys.entities.SerializableParcelable
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import java.io.Serializable

class SurveyCtaSurveyPoint(
    id: Long,
    title: String?,
    introduction: String?,
    val ctaSettings: CtaSettings?,
    val nextSurveyPointIdDependentFromAnswerType: Long?,
) : SurveyPoint(id, "SurveyCta", "cta", title, introduction) {
    companion object {
        @JvmField
        val CREATOR = SerializableParcelable.Creator(SurveyCtaSurveyPoint::class.java)
    }
}

abstract class CtaSettings(val buttonText: String?) : Serializable

class ButtonNextCtaSettings(buttonText: String?) : CtaSettings(buttonText)

class ButtonCloseCtaSettings(buttonText: String?) : CtaSettings(buttonText)

class ButtonLinkCtaSettings(buttonText: String?, val link: String?) : CtaSettings(buttonText)
