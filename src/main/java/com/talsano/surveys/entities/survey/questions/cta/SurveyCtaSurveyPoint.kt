/*
 * The call-to-action step of a survey. The subtype of its settings decides what the button does,
 * and the getter below turns that subtype into the next point id.
 */
package com.talsano.surveys.entities.survey.questions.cta

import com.talsano.surveys.entities.SerializableParcelable
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import java.io.Serializable

class SurveyCtaSurveyPoint(
    id: Long,
    title: String?,
    introduction: String?,
    val ctaSettings: CtaSettings?,
    private val nextSurveyPointId: Long?,
) : SurveyPoint(id, "SurveyCta", "cta", title, introduction) {
    /**
     * Where the CTA leads: a close CTA ends the survey (END_SURVEY is no survey's point); the
     * others go to nextSurveyPointId, or to the next point when that is null.
     */
    val nextSurveyPointIdDependentFromAnswerType: Long?
        get() = if (ctaSettings is ButtonCloseCtaSettings) END_SURVEY else nextSurveyPointId

    companion object {
        const val END_SURVEY = -1L

        @JvmField
        val CREATOR = SerializableParcelable.Creator(SurveyCtaSurveyPoint::class.java)
    }
}

/**
 * parsePoint picks the subtype from the JSON type: next, close, or link for any other value.
 */
abstract class CtaSettings(val buttonText: String?) : Serializable

class ButtonNextCtaSettings(buttonText: String?) : CtaSettings(buttonText)

class ButtonCloseCtaSettings(buttonText: String?) : CtaSettings(buttonText)

class ButtonLinkCtaSettings(buttonText: String?, val link: String?) : CtaSettings(buttonText)
