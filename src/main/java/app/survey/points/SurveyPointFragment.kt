/*
 * Presents a survey point whose answers can be selected several at a time and reports to the
 * survey whether at least one answer has been chosen. `readArguments` loads the saved answer list
 * and selected ids from `stateStore()` by the point's id, or uses the default answers if nothing
 * was saved. It then builds the adapter and reports the first validation state. Each tap toggles
 * one answer and reports validation again, and `onStop` writes both lists back. `bindViews` and
 * `applyColorScheme` must run before `readArguments`, because it uses the `lateinit`
 * `recyclerView` and `colorScheme`.
 */
package app.survey.points

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import answers.DefaultAnswers
import survey.extensions.getRequiredParcelable
import survey.base.BaseSurveyFragment
import java.io.Serializable

class SurveyPointFragment : BaseSurveyFragment<MicroColorScheme>() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Read from the fragment arguments on first use; `Factory.newInstance` stores it under
     * `SURVEY_POINT`.
     */
    private val point: SurveyQuestionSurveyPoint by lazy {
        getRequiredParcelable(SURVEY_POINT)
    }
    /**
     * Null until `readArguments` runs, so `getAnswers` and `saveState` both allow for its absence.
     */
    private var adapter: PointAnswerAdapter? = null
    private lateinit var colorScheme: MicroColorScheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.SURVEY_POINT, container, false)
    }

    /**
     * Gives an empty list until readArguments has created the adapter.
     */
    override fun getAnswers(): List<SurveyAnswer> {
        // Produces one `SurveyAnswer` per selected item in the order of selection, because taps
        // append to the list; selecting C and then A gives [C, A].
        return (adapter?.selectedItems ?: emptyList()).map {
            SurveyAnswer().apply {
                questionAnswerId = it.id
                content = it.comment
                answer = it.possibleAnswer
            }
        }
    }

    /**
     * A selection is always required here, whatever the validation state reports.
     */
    override fun isAnswerOptional(): Boolean = false

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(ViewIds.recyclerView)
    }

    @Suppress("UNCHECKED_CAST")
    override fun readArguments() {
        with(point) {
            val savedState = stateStore().load(id)
            val possibleAnswers = restoreAnswers(this, savedState)
            // If the key is missing or the stored value is not a List, the safe cast gives null
            // and no item is preselected. Element types are not checked.
            val savedSelectedIds = savedState?.getSharedSerializable(SELECTED_ITEM_IDS) as? List<Long?>
            // The `== true` turns the null result of a missing id list into false.
            val preSelectedItems = possibleAnswers.filter { savedSelectedIds?.contains(it.id) == true }

            adapter = createAdapter(possibleAnswers, preSelectedItems)
            recyclerView.adapter = adapter
            // Removes the RecyclerView's default item animations; row changes are animated only by
            // the transition started in the adapter.
            recyclerView.itemAnimator = null
        }
        // Runs after the restore so that the first reported state already counts the preselected
        // items.
        reportValidation()
    }

    private fun reportValidation() =
        surveyPointListener.onValidationStateChanged(QuestionValidationState(hasAnswer(), false))

    override fun onStop() {
        super.onStop()
        // State is saved on every stop under the point's id, so readArguments can load it again.
        saveState()
    }

    private fun saveState() {
        val outState = Bundle().apply {
            // Wrapped in `ArrayList` because `putSerializable` needs a `Serializable` value.
            adapter?.items?.let { putSerializable(ANSWER_ITEMS, ArrayList(it)) }
            // Only the ids of the selection are stored. On restore they are matched against the
            // restored answer list by id.
            adapter?.selectedItems?.let { putSerializable(SELECTED_ITEM_IDS, ArrayList(it.map { it.id })) }
        }
        stateStore().save(point.id, outState)
    }

    @Suppress("UNCHECKED_CAST")
    private fun restoreAnswers(point: SurveyQuestionSurveyPoint, savedInstanceState: Bundle?): List<QuestionPointAnswer> {
        // Uses `DefaultAnswers` when no saved list exists or the saved value is not a List.
        return savedInstanceState?.getSharedSerializable(ANSWER_ITEMS) as? List<QuestionPointAnswer>
            ?: DefaultAnswers.resolveAnswers(point)
    }

    // Uses the typed lookup on API 33+ and the deprecated untyped one below it.
    @Suppress("DEPRECATION")
    private fun Bundle.getSharedSerializable(key: String): Serializable? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(key, Serializable::class.java) else getSerializable(key)

    /**
     * Needs `colorScheme` to be set first, because the adapter is built with it.
     */
    private fun createAdapter(items: List<QuestionPointAnswer>, selectedItems: List<QuestionPointAnswer>): PointAnswerAdapter {
        val adapter = PointAnswerAdapter(items, colorScheme).apply {
            this.selectedItems = selectedItems
        }

        // Toggles the tapped item by building a new list, then refreshes only that row through its
        // index in `items` and reports validation again.
        adapter.itemClickListener = { item ->
            adapter.selectedItems = if (adapter.selectedItems.contains(item)) {
                adapter.selectedItems - item
            } else {
                adapter.selectedItems + item
            }
            adapter.notifyItemChanged(items.indexOf(item))
            reportValidation()
        }
        return adapter
    }

    /**
     * Creates the fragment with the point stored in its arguments, where the lazy `point` property
     * reads it.
     */
    object Factory {
        @JvmStatic
        fun newInstance(point: SurveyQuestionSurveyPoint): SurveyPointFragment {
            val fragment = SurveyPointFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(SURVEY_POINT, point)
            }
            return fragment
        }
    }

    companion object {
        private const val ANSWER_ITEMS = "ANSWER_ITEMS"
        private const val SELECTED_ITEM_IDS = "SELECTED_ITEM_IDS"
        private const val SURVEY_POINT = "SURVEY_POINT"
    }
}
