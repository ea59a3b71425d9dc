/*
 * Shows one NPS question and reports the chosen score to the surrounding survey. The question
 * arrives in the arguments bundle filled by NpsFragmentFactory. bindViews stores the views and
 * applyColorScheme stores the scheme, and readArguments then uses both to build the layout through
 * NpsPointLayout. The adapter's current selection is the only answer state. It is saved to
 * stateStore under the question id on every stop and restored from there in readArguments. The
 * selection callback is attached only between onStart and onStop.
 */
package nps.survey.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.point.ThemedSurveyPoint
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import utils.DeviceUtils
import survey.extensions.getRequiredParcelable
import survey.nps.ui.NpsAnswerAdapter

class NpsSurveyFragment : ThemedSurveyPoint<MicroColorScheme>() {
    /**
     * Resolved on first access from the SURVEY_POINT argument, so arguments must be set before any
     * member reads it.
     */
    private val surveyPoint: SurveyNpsSurveyPoint by lazy {
        getRequiredParcelable(
            "SURVEY_POINT"
        )
    }
    private lateinit var recyclerView: RecyclerView
    private lateinit var leftDescriptionTextView: TextView
    private lateinit var rightDescriptionTextView: TextView
    private lateinit var colorScheme: MicroColorScheme

    /**
     * The content, answer text and id all come from the option's value; for example, value 7 gives
     * "7", "7" and 7L.
     */
    private fun TalsanoNpsAnswerOption.toSurveyAnswer(): SurveyAnswer = SurveyAnswer().also { answer ->
        answer.content = this.value.toString()
        answer.answer = this.value.toString()
        answer.answerId = this.value.toLong()
    }

    private fun findAdapter() = recyclerView.adapter as? NpsAnswerAdapter<*>

    /**
     * Reports the same fixed validation state whichever answer was chosen.
     */
    private fun updateValidationState() {
        surveyPointListener.onValidationStateChanged(
            QuestionValidationState(
                true,
                false
            )
        )
    }

    /**
     * Validation is reported before the answer is submitted.
     */
    private fun onAnswerSelected(answer: TalsanoNpsAnswerOption) {
        updateValidationState()
        surveyPointListener.onAnswerSubmitted(answer.toSurveyAnswer(), true)
    }

    /**
     * Returns null when nothing was saved. Before API 33 the safe cast also yields null if the
     * stored value has another type.
     */
    private fun restoreSelectedAnswer(bundle: Bundle?): TalsanoNpsAnswerOption? {
        if (bundle == null || !bundle.containsKey("SELECTED_ANSWER")) return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable("SELECTED_ANSWER", TalsanoNpsAnswerOption::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable("SELECTED_ANSWER") as? TalsanoNpsAnswerOption
        }
    }

    /**
     * A bundle is saved even when nothing is selected, so an empty selection replaces any answer
     * saved earlier for this question.
     */
    private fun saveSelectedAnswer() {
        val resultBundle = Bundle()
        findAdapter()?.selectedAnswer?.let {
            resultBundle.putSerializable(
                "SELECTED_ANSWER",
                it
            )
        }
        stateStore().save(surveyPoint.id, resultBundle)
    }

    /**
     * Needs the views and colorScheme to be set already. Validation is reported here only when a
     * saved answer was restored.
     */
    override fun readArguments() {
        val resultBundle = stateStore().load(surveyPoint.id)
        val selectedAnswer = restoreSelectedAnswer(resultBundle)

        // The full screen width is passed as the container width used for the portrait item sizes.
        val screenWidth = DeviceUtils.screenWidth(resources)
        NpsPointLayout(requireContext(), recyclerView, leftDescriptionTextView, rightDescriptionTextView)
            .bindAnswers(surveyPoint.settings, selectedAnswer, colorScheme, screenWidth)

        if (selectedAnswer != null) updateValidationState()
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(ViewIds.recyclerView)
        leftDescriptionTextView = view.findViewById(ViewIds.leftDescription)
        rightDescriptionTextView = view.findViewById(ViewIds.rightDescription)
    }

    /**
     * The result is empty or holds one answer, built from the adapter's live selection.
     */
    override fun getAnswers(): List<SurveyAnswer> =
        findAdapter()?.selectedAnswer?.let { listOf(it.toSurveyAnswer()) } ?: emptyList()

    override fun hasAnswer() = findAdapter()?.selectedAnswer != null

    /**
     * readArguments reads the colorScheme stored here, so this must run before readArguments.
     */
    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        leftDescriptionTextView.setTextColor(colorScheme.answer)
        rightDescriptionTextView.setTextColor(colorScheme.answer)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.npsFragment, container, false)
    }

    /**
     * The listener is set only if readArguments has already attached an adapter. It is removed in
     * onStop, so no callbacks arrive while stopped.
     */
    override fun onStart() {
        super.onStart()
        // Before readArguments attaches an adapter, findAdapter returns null and no listener is
        // set.
        findAdapter()?.onAnswerSelected = this::onAnswerSelected
    }

    override fun onStop() {
        super.onStop()
        saveSelectedAnswer()
        findAdapter()?.onAnswerSelected = null
    }

    /**
     * Puts the survey point under the same key that surveyPoint reads lazily.
     */
    object NpsFragmentFactory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyNpsSurveyPoint): NpsSurveyFragment {
            val npsPointFragment = NpsSurveyFragment()
            val args = Bundle()
            args.putParcelable("SURVEY_POINT", surveyPoint)
            npsPointFragment.arguments = args
            return npsPointFragment
        }
    }
}
