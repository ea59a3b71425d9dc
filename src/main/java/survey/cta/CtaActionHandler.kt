/*
 * Turns a call-to-action point's settings into a button label and a click action. A click always
 * notifies the submit listener first. Only link settings with a non-blank link then open that link
 * on the main thread after a delay.
 */
package survey.cta

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.survey.tracking.DelayResources
import app.survey.tracking.StringResources
import display.SubmitListener
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint

object CtaActionHandler {
    /**
     * Text is chosen in order: custom text, then the fallback, then a default picked by settings
     * type, and blank counts as missing. For example, close settings with blank button text and a
     * null fallback give the CLOSE string, while a null point with fallback "Done" gives "Done".
     */
    fun resolveButtonText(context: Context, point: SurveyCtaSurveyPoint?, fallback: String?): String {
        val defaultLabel = when {
            point?.ctaSettings is ButtonNextCtaSettings -> context.getString(StringResources.NEXT)
            point?.ctaSettings is ButtonCloseCtaSettings -> context.getString(StringResources.CLOSE)
            else -> context.getString(StringResources.FALLBACK)
        }

        val customText = point?.ctaSettings?.buttonText

        return when {
            !customText.isNullOrBlank() -> customText
            fallback.isNullOrBlank() -> defaultLabel
            else -> fallback
        }
    }

    fun handleCtaClick(context: Context, point: SurveyCtaSurveyPoint?, submitListener: SubmitListener) {
        // This runs before any link check, so next, close and blank-link buttons still submit.
        submitListener.onSubmit()

        val ctaSettings = point?.ctaSettings
        if (ctaSettings is ButtonLinkCtaSettings) {
            val link = ctaSettings.link
            if (link.isNullOrBlank()) return
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            startActivityDelayed(context, intent)
        }
    }

    private fun startActivityDelayed(context: Context, intent: Intent) {
        val timerDuration = 100
        val actionDelay = context.resources.getInteger(DelayResources.ACTION_DELAY)
        // The delay is the ACTION_DELAY resource plus 100 ms, so a resource value of 300 gives 400
        // ms.
        val duration = actionDelay + timerDuration
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ startActivitySafely(context, intent) }, duration.toLong())
    }

    private fun startActivitySafely(context: Context, intent: Intent) {
        // Any failure, such as no app handling the link, is dropped silently.
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
            // Ignore exception
        }
    }
}
