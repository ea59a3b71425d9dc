/*
 * Shows a call-to-action question as a single submit button above a divider. The factory stores
 * the point, the fallback message and the footer flag in the arguments. readArguments resolves the
 * label, wires the click to CtaActionHandler and adjusts the width on tablets. applyColorScheme
 * tints the button and divider from the scheme. Both touch lateinit views, so bindViews must have
 * run before either is called.
 */
package survey.cta

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import survey.base.BaseQuestionFragment
import listeners.ClickListener
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import colors.ColorUtils
import drawable.DrawableFactory
import utils.DeviceUtils

class CtaFragment : BaseQuestionFragment<MicroColorScheme>() {

    private lateinit var submitButton: Button
    private lateinit var divider: View

    override fun readArguments() {
        // API 33 and later use the typed getParcelable. Older versions use the untyped call with a
        // safe cast, so a value of the wrong type becomes null.
        val ctaPoint = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arguments?.getParcelable("cta_point", SurveyCtaSurveyPoint::class.java)
            else -> arguments?.getParcelable<Parcelable>("cta_point") as? SurveyCtaSurveyPoint
        }
        // This is false both when the arguments are absent and when the key is missing.
        val hideFooter = arguments?.getBoolean("hide_footer") ?: false
        val submitMessage = arguments?.getString("submit_message")
        // The submit message only matters when the point has no custom button text.
        val buttonText = CtaActionHandler.resolveButtonText(
            requireContext(),
            ctaPoint,
            submitMessage
        )
        setSubmitText(buttonText)
        bindSubmitClick(ctaPoint)
        updateButtonWidth(hideFooter)
    }

    override fun bindViews(view: View) {
        submitButton = view.findViewById(ViewIds.SUBMIT_BUTTON)
        divider = view.findViewById(ViewIds.divider)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        val buttonColor = colorScheme.button
        submitButton.setTextColor(buttonColor)
        submitButton.background = DrawableFactory.create(context, colorScheme)

        val questionColor = ColorUtils.applyOpacity(
            colorScheme.question,
            MicroColorControlOpacity.Divider.opacityValue
        )
        divider.setBackgroundColor(questionColor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.CTA, container, false)
    }

    private fun bindSubmitClick(ctaPoint: SurveyCtaSurveyPoint?) {
        submitButton.setOnClickListener(object : ClickListener() {
            override fun handleClick(v: View) {
                // Passes the point captured in readArguments, and the handler does both the
                // submission and any link opening.
                CtaActionHandler.handleCtaClick(requireContext(), ctaPoint, submitListener)
            }
        })
    }

    private fun setSubmitText(text: String?) {
        submitButton.text = text
    }

    private fun updateButtonWidth(constrainedWidth: Boolean) {
        // Phones keep the width set in the layout, and only tablets are adjusted.
        if (!DeviceUtils.isTablet(resources)) return

        // The cast assumes the button's parent is a ConstraintLayout, and other params would throw
        // ClassCastException.
        val layoutParams = submitButton.layoutParams as ConstraintLayout.LayoutParams
        // With hideFooter true, the button wraps its content within its constraints; otherwise it
        // fills the parent.
        layoutParams.width = if (constrainedWidth) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.constrainedWidth = constrainedWidth
        submitButton.layoutParams = layoutParams
    }

    object Factory {
        @JvmStatic
        fun newInstance(ctaPoint: SurveyCtaSurveyPoint, submitMessage: String?, hideFooter: Boolean): CtaFragment =
            CtaFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("cta_point", ctaPoint)
                    putString("submit_message", submitMessage)
                    putBoolean("hide_footer", hideFooter)
                }
            }
    }
}
