/*
 * Shows each answer as a tag inside tagsContainer and lets any number of them be chosen.
 * selectedIds holds the chosen answer ids. readArguments restores it from stateStore and inflates
 * one tag per answer, with a background that reflects its state. Each tap toggles the id, redraws
 * that tag and reports validity. getAnswers turns the ids back into answers, and onStop saves
 * them. applyColorScheme only stores the scheme and readArguments reads it, so the scheme must be
 * applied first.
 */
package survey.tag.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import answers.toSurveyAnswer
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import drawables.AnswerBackgroundProvider
import listeners.ClickListener
import survey.extensions.getRequiredParcelable
import survey.tag.TagBaseFragment

/**
 * Tag screen: each answer is a tag that a tap selects or clears; any number may be chosen.
 */
class TagFragment : TagBaseFragment<MicroColorScheme>() {
    private val surveyPoint by lazy { getRequiredParcelable<SurveyQuestionSurveyPoint>(SURVEY_POINT) }
    private lateinit var tagsContainer: LinearLayout
    private lateinit var colorScheme: MicroColorScheme
    /**
     * Replaced, never mutated, on each toggle.
     */
    private var selectedIds = setOf<Long>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.tags, container, false)

    override fun bindViews(view: View) {
        tagsContainer = view.findViewById(ViewIds.tags)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    override fun readArguments() {
        // With no saved state this gives an empty set.
        selectedIds = stateStore().load(surveyPoint.id)?.getLongArray(SELECTED_IDS)?.toSet().orEmpty()
        // Each tag is inflated against tagsContainer for its layout params and attached only by
        // addView at the end.
        surveyPoint.answers.orEmpty().forEach { answer ->
            val tag = LayoutInflater.from(requireContext()).inflate(LayoutIds.tagItem, tagsContainer, false) as TextView
            tag.text = answer.possibleAnswer
            tag.setTextColor(colorScheme.answer)
            tag.background = AnswerBackgroundProvider.create(requireContext(), colorScheme, answer.id in selectedIds)
            tag.setOnClickListener(object : ClickListener() {
                override fun handleClick(v: View) {
                    // Toggle example: with {1, 2}, tapping 2 gives {1} and tapping 3 gives {1, 3}.
                    selectedIds = if (answer.id in selectedIds) selectedIds - answer.id else selectedIds + answer.id
                    tag.background = AnswerBackgroundProvider.create(requireContext(), colorScheme, answer.id in selectedIds)
                    surveyPointListener.onValidationStateChanged(QuestionValidationState(hasAnswer(), false))
                }
            })
            tagsContainer.addView(tag)
        }
        // Reported once after building, so a restored selection counts before any tap.
        surveyPointListener.onValidationStateChanged(QuestionValidationState(hasAnswer(), false))
    }

    /**
     * The order follows the answers, not the taps; saved ids missing from the answers are dropped.
     */
    override fun getAnswers(): List<SurveyAnswer> =
        surveyPoint.answers.orEmpty().filter { it.id in selectedIds }.map { it.toSurveyAnswer() }

    override fun onStop() {
        super.onStop()
        // Saved even when empty, as an empty array.
        stateStore().save(surveyPoint.id, bundleOf(SELECTED_IDS to selectedIds.toLongArray()))
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint) =
            TagFragment().apply { arguments = bundleOf(SURVEY_POINT to surveyPoint) }
    }

    private companion object {
        const val SURVEY_POINT = "SURVEY_POINT"
        const val SELECTED_IDS = "SELECTED_IDS"
    }
}
