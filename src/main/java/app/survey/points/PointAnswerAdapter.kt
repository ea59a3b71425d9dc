/*
 * Shows the answer choices of one survey point as a RecyclerView list and renders each row in one
 * of two layouts, depending on whether the answer accepts a comment. The adapter keeps no
 * selection logic of its own: the owner assigns `selectedItems`, and the adapter only reads that
 * list while binding to mark rows as checked. Taps are passed to `itemClickListener`, so the owner
 * must update the selection and notify the changed row.
 */
package app.survey.points

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import app.survey.tracking.LayoutIds
import listeners.ClickListener
import holders.AnswerViewHolder
import holders.ChoiceAnswerViewHolder
import holders.CommentAnswerViewHolder
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import transitions.TransitionRoots

class PointAnswerAdapter(
    val items: List<QuestionPointAnswer>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by the owner rather than changed in place; membership is checked with
     * `contains`, so it depends on the answers' equality.
     */
    var selectedItems: List<QuestionPointAnswer> = ArrayList()
    var itemClickListener: ((QuestionPointAnswer) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // For example, an answer with `addingCommentAvailable` true is bound by a
        // `CommentAnswerViewHolder`, and any other answer by a `ChoiceAnswerViewHolder`.
        return if (item.addingCommentAvailable) ITEM_TYPE_COMMENT else ITEM_TYPE_SIMPLE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val clickListener = object : ClickListener() {
            override fun handleClick(view: View) {
                val root = TransitionRoots.rootOf(holder)
                // The transition starts before the listener runs, so the view changes that follow
                // from the selection update and rebind are animated.
                TransitionManager.beginDelayedTransition(root, TransitionRoots.root)
                itemClickListener?.invoke(item)
            }
        }
        val isItemSelected = selectedItems.contains(item)
        if (holder is CommentAnswerViewHolder) {
            holder.bind(item, isItemSelected, clickListener)
        } else if (holder is ChoiceAnswerViewHolder) {
            holder.bind(item, isItemSelected, clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: AnswerViewHolder
        // Any view type other than the simple one gets the comment layout.
        if (viewType == ITEM_TYPE_SIMPLE) {
            holder = ChoiceAnswerViewHolder(
                inflater.inflate(LayoutIds.CHOICE_ANSWER, parent, false),
                colorScheme, true
            )
        } else {
            holder = CommentAnswerViewHolder(
                inflater.inflate(LayoutIds.COMMENT_ANSWER, parent, false),
                colorScheme, true
            )
        }
        return holder
    }

    companion object {
        /**
         * The two values only need to be distinct from each other.
         */
        private const val ITEM_TYPE_SIMPLE = 101
        private const val ITEM_TYPE_COMMENT = 102
    }
}
