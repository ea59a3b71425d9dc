/*
 * Shows a matrix question as one list: an intro adapter built from the introduction and title
 * arguments, then a matrix adapter with one item per answer row. readArguments restores the items
 * saved under the point's id or builds new ones, wires the adapter's listeners, and reports the
 * validation state at once. onStop saves the items back, and getAnswers turns each row's chosen
 * column into a SurveyAnswer.
 */
package matrix.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import survey.extensions.getRequiredParcelable
import survey.recall.RecallBaseFragment

/**
 * Matrix screen: the point's introduction and title (their placeholders already recalled), then
 * one row per answer that opens to choose a column. It is answered once every row is.
 */
internal class RecallFragment : RecallBaseFragment<MicroColorScheme>() {
    private val surveyPoint by lazy { getRequiredParcelable<SurveyQuestionSurveyPoint>(SURVEY_POINT) }
    private lateinit var recyclerView: RecyclerView
    /**
     * applyColorScheme sets this and readArguments reads it, so the scheme must be applied first
     * or the access throws.
     */
    private lateinit var colorScheme: MicroColorScheme
    private var matrixAdapter: MatrixAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.recall, container, false)

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(ViewIds.recyclerView)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    override fun readArguments() {
        val arguments = requireArguments()
        // New items have no column chosen yet and only the row at index 0 opened. A point with
        // null answers gives no rows.
        val items = restoreItems() ?: surveyPoint.answers.orEmpty().mapIndexed { index, row ->
            MatrixAnswerItem(row.id, row.possibleAnswer, surveyPoint.columns, null, index == 0)
        }
        val matrix = MatrixAdapter(items, colorScheme)
        matrix.setOnAllAnsweredListener {
            // Only validity is reported here; this listener never reports the matrix becoming
            // unanswered.
            surveyPointListener.onValidationStateChanged(QuestionValidationState(true, false))
        }
        // The intro row comes first, so the expanded row sits one position further down.
        matrix.setOnColumnSelectedListener { recyclerView.smoothScrollToPosition(it + 1) }
        matrixAdapter = matrix
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = ConcatAdapter(
            IntroAdapter(arguments.getString(INTRODUCTION).orEmpty(), arguments.getString(TITLE).orEmpty(), colorScheme),
            matrix
        )
        // Reported at once, so a restored matrix with every row answered is valid without a new
        // choice.
        surveyPointListener.onValidationStateChanged(QuestionValidationState(hasAnswer(), false))
    }

    @Suppress("DEPRECATION")
    private fun restoreItems(): List<MatrixAnswerItem>? {
        val state = stateStore().load(surveyPoint.id) ?: return null
        // The typed lookup exists only from Android 13; older versions use the deprecated untyped
        // call, hence the suppression.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            state.getParcelableArrayList(ITEMS, MatrixAnswerItem::class.java)
        } else {
            state.getParcelableArrayList(ITEMS)
        }
    }

    /**
     * Each selected pair becomes one answer. The row id goes in questionAnswerId, the column id in
     * answerId, and the column name in both answer and matrixColumnName. The group name is the
     * row's text, or null if no answer has that id.
     */
    override fun getAnswers(): List<SurveyAnswer> = matrixAdapter?.getSelectedAnswers().orEmpty().map { (rowId, column) ->
        SurveyAnswer().apply {
            questionAnswerId = rowId
            answerId = column.id
            answer = column.name
            matrixGroupName = surveyPoint.answers?.find { it.id == rowId }?.possibleAnswer
            matrixColumnName = column.name
        }
    }

    /**
     * There is no adapter before readArguments runs, and an empty matrix never counts as answered.
     */
    override fun hasAnswer() = matrixAdapter?.let { it.itemCount > 0 && it.isAllAnswered() } == true

    override fun onStop() {
        super.onStop()
        // The items are saved under the point's id, the same key restoreItems loads, so the screen
        // returns with its choices.
        matrixAdapter?.let { stateStore().save(surveyPoint.id, bundleOf(ITEMS to ArrayList(it.getItems()))) }
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint, introductionAfterRecalling: String, titleAfterRecalling: String) =
            RecallFragment().apply {
                arguments = bundleOf(
                    SURVEY_POINT to surveyPoint,
                    INTRODUCTION to introductionAfterRecalling,
                    TITLE to titleAfterRecalling
                )
            }
    }

    private companion object {
        const val SURVEY_POINT = "SURVEY_POINT"
        const val INTRODUCTION = "INTRODUCTION"
        const val TITLE = "TITLE"
        const val ITEMS = "ITEMS"
    }
}
