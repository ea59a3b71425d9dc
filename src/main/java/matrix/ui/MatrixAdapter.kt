/*
 * Runs the matrix rows as an accordion whose state lives in the mutable expanded and
 * selectedAnswer fields of each MatrixAnswerItem. A header tap opens or closes a row. A column tap
 * stores the answer, closes that row, opens the next unanswered row below it and rebinds. Each
 * expansion reports its row index to one listener, and a second listener fires when every row has
 * an answer.
 */
package matrix.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import app.survey.tracking.LayoutIds
import com.talsano.surveys.entities.survey.questions.question.matrix.MatrixColumn
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import transitions.TransitionRoots

internal class MatrixAdapter(
    private val items: List<MatrixAnswerItem>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<MatrixViewHolder>() {

    /**
     * Gets the index of every row being expanded, whether from a header tap or from advancing
     * after an answer.
     */
    private var onColumnSelectedListener: ((Int) -> Unit)? = null
    private var onAllAnsweredListener: (() -> Unit)? = null
    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MatrixViewHolder, position: Int) {
        val item = items[position]

        holder.bind(
            item = item,
            onHeaderClick = {
                animateHeader(holder)
                toggleItem(item)
            },
            onColumnClick = { column ->
                animateHeader(holder)
                selectColumn(column, item)
            }
        )
    }

    private fun toggleItem(item: MatrixAnswerItem) {
        val expanded = item.expanded
        if (expanded) {
            collapseItem(item)
        } else {
            expandItem(item)
        }
    }

    private fun selectColumn(column: MatrixColumn, item: MatrixAnswerItem) {
        item.selectedAnswer = column

        collapseItem(item)
        expandNextUnanswered(item)
        notifyItemChanged(items.indexOf(item))

        // This is checked on every column click, so the listener can fire again when an answer is
        // changed in an already complete matrix.
        if (isAllAnswered()) {
            onAllAnsweredListener?.invoke()
        }
    }

    private fun expandNextUnanswered(item: MatrixAnswerItem) {
        val currentIndex = items.indexOf(item)
        // Only rows after the current one are searched. For example, with rows 0 to 3 where row 2
        // is answered, answering row 1 opens row 3, and answering row 3 opens nothing even if row
        // 0 is still unanswered.
        val next = (currentIndex + 1 until items.size).asSequence()
            .map { items[it] }
            .firstOrNull { it.selectedAnswer == null }

        next?.let(::expandItem)
    }

    private fun expandItem(item: MatrixAnswerItem) {
        val index = items.indexOf(item)
        item.expanded = true
        notifyItemChanged(index)
        onColumnSelectedListener?.invoke(index)
    }

    private fun collapseItem(item: MatrixAnswerItem) {
        val index = items.indexOf(item)
        item.expanded = false
        notifyItemChanged(index)
    }

    private fun animateHeader(holder: MatrixViewHolder) {
        // Without an attached RecyclerView no transition starts and the layout change happens
        // without animation.
        val recyclerView = recyclerView ?: return
        val transition = ChangeBounds().apply {
            // Row views inside the RecyclerView are left out of the ChangeBounds transition, so it
            // does not animate their movement.
            excludeChildren(recyclerView, true)
        }
        TransitionManager.beginDelayedTransition(TransitionRoots.rootOf(holder), transition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatrixViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.matrixItem, parent, false)
        return MatrixViewHolder(view, colorScheme)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * An empty item list counts as all answered.
     */
    fun isAllAnswered() = items.asSequence()
        .all { it.selectedAnswer != null }

    fun getSelectedAnswers() = items.asSequence()
        .filter { it.selectedAnswer != null }
        .associate { it.id to it.selectedAnswer!! }

    fun getItems(): List<MatrixAnswerItem> = items

    fun setOnColumnSelectedListener(listener: ((Int) -> Unit)?) {
        onColumnSelectedListener = listener
    }

    fun setOnAllAnsweredListener(listener: (() -> Unit)?) {
        onAllAnsweredListener = listener
    }
}
