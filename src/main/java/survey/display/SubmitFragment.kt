/*
 * Footer that reads its button text, width and back visibility from the arguments set by
 * Factory.newInstance and sends clicks to submitListener. Through the base class, bindViews,
 * applyColorScheme and readArguments run in that order in onViewCreated, so the buttons exist
 * before they are styled and configured. The engine forwards validation to onValidationChanged,
 * which enables or disables submit.
 */
package survey.display

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.survey.tracking.LayoutIds
import app.survey.tracking.StringResources
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import drawable.DrawableFactory
import listeners.ClickListener
import survey.base.BaseQuestionFragment
import survey.extensions.orDefaultIfBlank

/**
 * Footer with a submit button, and a back button where going back is allowed. Submit is enabled
 * while the question holds a valid answer.
 */
class SubmitFragment : BaseQuestionFragment<MicroColorScheme>() {
    private lateinit var submitButton: Button
    private lateinit var backButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.submit, container, false)

    override fun bindViews(view: View) {
        submitButton = view.findViewById(ViewIds.SUBMIT_BUTTON)
        backButton = view.findViewById(ViewIds.backButton)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        for (button in listOf(submitButton, backButton)) {
            button.setTextColor(colorScheme.button)
            // Each button gets its own background drawable from a separate factory call.
            button.background = DrawableFactory.create(context, colorScheme)
        }
    }

    override fun readArguments() {
        val arguments = requireArguments()
        // A text that was never set arrives as null, and orDefaultIfBlank receives the SDK's
        // submit string as its default.
        submitButton.text = arguments.getString(SUBMIT_TEXT).orDefaultIfBlank(getString(StringResources.submit))
        // The width is set on the existing layoutParams during onViewCreated, before the view is
        // first laid out.
        submitButton.layoutParams.width =
            if (arguments.getBoolean(FULL_WIDTH)) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        // GONE takes the back button out of the layout rather than only hiding it.
        backButton.visibility = if (arguments.getBoolean(BACK_ENABLED)) View.VISIBLE else View.GONE
        submitButton.setOnClickListener(object : ClickListener() {
            override fun handleClick(v: View) = submitListener.onSubmit()
        })
        backButton.setOnClickListener(object : ClickListener() {
            override fun handleClick(v: View) = submitListener.onBack()
        })
    }

    /**
     * Only isSuccess matters here; the second value of the state is not read.
     */
    override fun onValidationChanged(validationState: QuestionValidationState) {
        submitButton.isEnabled = validationState.isSuccess
    }

    object Factory {
        @JvmStatic
        fun newInstance(submitText: String?, isFullWidthButton: Boolean, isBackEnabled: Boolean) =
            SubmitFragment().apply {
                arguments = Bundle().apply {
                    putString(SUBMIT_TEXT, submitText)
                    putBoolean(FULL_WIDTH, isFullWidthButton)
                    putBoolean(BACK_ENABLED, isBackEnabled)
                }
            }
    }

    private companion object {
        /**
         * Argument keys shared by newInstance and readArguments.
         */
        const val SUBMIT_TEXT = "submit_text"
        const val FULL_WIDTH = "full_width"
        const val BACK_ENABLED = "back_enabled"
    }
}
