/*
 * Shows point answers as clickable rows and tracks one selected answer. A click on a row's text
 * calls selectAnswer, which records the choice and redraws the old and new rows, then reports the
 * choice to the listener if one is set. Row backgrounds come from two drawables that are cached on
 * the adapter, shared by every holder, and created on first use.
 */
package app.csat

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listeners.ClickListener
import drawables.AnswerBackgroundProvider
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

public class PointAnswerAdapter(
    private val answers: List<QuestionPointAnswer>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * During bind this is compared with == to choose each row's background; it can be set only
     * through selectAnswer.
     */
    public var selectedAnswer: QuestionPointAnswer? = null
        private set
    private var selectedBackground: Drawable? = null
    private var defaultBackground: Drawable? = null
    public var listener: AnswerSelectionListener? = null

    override fun getItemCount(): Int {
        return answers.size
    }

    /**
     * The previous index is read before the field changes, so both the row losing the selection
     * and the row gaining it are rebound; on the first selection only the new row is.
     */
    public fun selectAnswer(answer: QuestionPointAnswer) {
        val idx = selectedAnswer?.let { answers.indexOf(it) }
        selectedAnswer = answer
        if (idx != null) {
            notifyItemChanged(idx)
        }
        notifyItemChanged(answers.indexOf(answer))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only AnswerViewHolder rows are bound; onCreateViewHolder always makes one, so any other
        // holder is skipped.
        val answerHolder = holder as? AnswerViewHolder ?: return
        answerHolder.bind(answers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(LayoutIds.answerItem, parent, false)
        return AnswerViewHolder(view, colorScheme)
    }

    inner class AnswerViewHolder(itemView: View, colorScheme: MicroColorScheme) :
        RecyclerView.ViewHolder(itemView) {
        private val answerText: TextView = itemView.findViewById(ViewIds.answerText)

        private fun resolveBackground(ctx: Context, isSelected: Boolean): Drawable {
            if (isSelected) {
                return loadSelectedBackground(ctx)
            }
            return loadDefaultBackground(ctx)
        }

        // Backgrounds are created once per adapter; each row draws its own copy, as a drawable keeps
        // one view's bounds and callback
        private fun loadSelectedBackground(ctx: Context): Drawable {
            var bg = selectedBackground
            if (bg == null) {
                bg = AnswerBackgroundProvider.create(ctx, colorScheme, true)
                selectedBackground = bg
            }
            // When the drawable has no constant state, the cached instance itself is returned and
            // shared by all rows.
            return bg.constantState?.newDrawable() ?: bg
        }

        private fun loadDefaultBackground(ctx: Context): Drawable {
            var bg = defaultBackground
            if (bg == null) {
                bg = AnswerBackgroundProvider.create(ctx, colorScheme, false)
                defaultBackground = bg
            }
            return bg.constantState?.newDrawable() ?: bg
        }

        init {
            // The text color is set once per holder, since it does not depend on the bound answer.
            colorScheme.getAnswer().let { answerText.setTextColor(it) }
        }

        public fun bind(answer: QuestionPointAnswer) {
            answerText.text = answer.possibleAnswer

            val isSelected = selectedAnswer == answer
            val background = this.resolveBackground(itemView.context, isSelected)
            answerText.background = background

            // A new listener is set on every bind so that the click uses the answer this recycled
            // row currently shows.
            answerText.setOnClickListener(object : ClickListener() {
                override fun handleClick(v: View) {
                    this@PointAnswerAdapter.selectAnswer(answer)

                    // The selection changes even when no listener is set; only the report is
                    // skipped.
                    if (this@PointAnswerAdapter.listener != null) {
                        listener?.onAnswerSelected(answer)
                    }
                }
            })
        }
    }

    public fun interface AnswerSelectionListener {
        public fun onAnswerSelected(answer: QuestionPointAnswer)
    }
}
