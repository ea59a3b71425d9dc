/*
 * Builds one EditText per form field at run time inside fieldsContainer and keeps each field
 * paired with its input in inputs. readArguments creates the inputs using the scheme stored by
 * applyColorScheme, restores text from the state store, and reports validation on every edit.
 * onStop saves each field's text under the field id. getAnswers turns the non-blank fields into
 * answers, and hasAnswer adds the required-field rule.
 */
package survey.form.micro

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import colors.ColorUtils
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.form.FormField
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import drawables.AnswerBackgroundProvider
import survey.extensions.getRequiredParcelable
import survey.form.FormBaseFragment

/**
 * Form screen: one input per field, required ones marked with "*". It is answered once every
 * required field is filled; each filled field is one answer.
 */
class FormFragment : FormBaseFragment<MicroColorScheme>() {
    private val surveyPoint by lazy { getRequiredParcelable<SurveyFormSurveyPoint>(SURVEY_POINT) }
    private lateinit var fieldsContainer: LinearLayout
    /**
     * Kept from applyColorScheme because the inputs are created and styled later, in
     * readArguments.
     */
    private lateinit var colorScheme: MicroColorScheme
    /**
     * Follows the order of surveyPoint.fields; getAnswers, hasAnswer and onStop all read it.
     */
    private val inputs = mutableListOf<Pair<FormField, EditText>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.form, container, false)

    override fun bindViews(view: View) {
        fieldsContainer = view.findViewById(ViewIds.formFields)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    override fun readArguments() {
        val saved = stateStore().load(surveyPoint.id)
        // readArguments runs again for each new view, and clearing drops the inputs of the old
        // view.
        inputs.clear()
        surveyPoint.fields.forEach { field ->
            val input = EditText(requireContext()).apply {
                hint = if (field.required) "${field.label} *" else field.label
                // Only the type "email" gets the email input type; every other field type is plain
                // text.
                inputType = if (field.type == "email") {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                } else {
                    InputType.TYPE_CLASS_TEXT
                }
                setTextColor(colorScheme.answer)
                // The hint uses the answer color at the selected-answer opacity.
                setHintTextColor(ColorUtils.applyOpacity(colorScheme.answer, MicroColorControlOpacity.AnswerSelected.opacityValue))
                background = AnswerBackgroundProvider.create(context, colorScheme, false)
                // The key is the field id as text, as onStop writes it; with nothing saved the
                // input starts empty.
                setText(saved?.getString(field.id.toString()))
                // The listener is added after setText, so restoring text does not report
                // validation for each field.
                doAfterTextChanged { validate() }
            }
            fieldsContainer.addView(input)
            inputs += field to input
        }
        // One report after all inputs exist gives the starting state, including any restored text.
        validate()
    }

    /**
     * Blank and whitespace-only fields are left out; for example, name "Ann" with a blank email
     * gives one answer.
     */
    override fun getAnswers(): List<SurveyAnswer> = inputs
        .filter { (_, input) -> input.text.isNotBlank() }
        .map { (field, input) ->
            SurveyAnswer().apply {
                questionAnswerId = field.id
                answer = field.label
                content = input.text.toString()
                answerType = field.type
            }
        }

    /**
     * Every required field must be non-blank and at least one answer must exist, so a form of only
     * optional fields still needs one filled field to count as answered.
     */
    override fun hasAnswer() =
        inputs.all { (field, input) -> !field.required || input.text.isNotBlank() } && getAnswers().isNotEmpty()

    private fun validate() {
        surveyPointListener.onValidationStateChanged(QuestionValidationState(hasAnswer(), false))
    }

    override fun onStop() {
        super.onStop()
        // Saves every field, blank ones too, as text keyed by the field id.
        stateStore().save(surveyPoint.id, bundleOf(*inputs.map { (field, input) -> field.id.toString() to input.text.toString() }.toTypedArray()))
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyFormSurveyPoint) =
            FormFragment().apply { arguments = bundleOf(SURVEY_POINT to surveyPoint) }
    }

    private companion object {
        const val SURVEY_POINT = "SURVEY_POINT"
    }
}
