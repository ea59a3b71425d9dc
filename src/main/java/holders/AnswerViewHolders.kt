/*
 * Row holders for the multiple-choice list. The base binds an answer's text, checked mark,
 * background and click listener, and the comment variant adds a free-text field tied to the bound
 * answer. The mark's drawable and the text colour are set once per holder. Everything that depends
 * on the answer is reset in bind, because a holder is reused for other rows.
 */
package holders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import drawables.AnswerBackgroundProvider
import drawables.SelectionDrawables
import listeners.ClickListener

/**
 * A row of the multiple-choice list: its mark (a check box when multiple answers may be chosen,
 * else a radio button) and its text.
 */
abstract class AnswerViewHolder(
    view: View,
    private val colorScheme: MicroColorScheme,
    isMultiple: Boolean,
) : RecyclerView.ViewHolder(view) {
    private val mark: CompoundButton = view.findViewById(ViewIds.selectionMark)
    private val text: TextView = view.findViewById(ViewIds.answerText)

    init {
        val type = if (isMultiple) MicroTalsanoSelectionType.Checkbox else MicroTalsanoSelectionType.Radio
        mark.buttonDrawable = SelectionDrawables.createSelectionDrawable(view.context, colorScheme, type)
        // The mark takes no clicks itself; the listener on the whole row handles selection, and
        // bind sets the checked state.
        mark.isClickable = false
        text.setTextColor(colorScheme.answer)
    }

    open fun bind(item: QuestionPointAnswer, isSelected: Boolean, clickListener: ClickListener) {
        text.text = item.possibleAnswer
        mark.isChecked = isSelected
        // A new background is built on every bind, so a recycled row never keeps its earlier
        // answer's look.
        itemView.background = AnswerBackgroundProvider.create(itemView.context, colorScheme, isSelected)
        itemView.setOnClickListener(clickListener)
    }
}

class ChoiceAnswerViewHolder(view: View, colorScheme: MicroColorScheme, isMultiple: Boolean) :
    AnswerViewHolder(view, colorScheme, isMultiple)

/**
 * A row whose answer takes a comment: the comment field shows while the answer is selected and
 * writes into the answer's comment.
 */
class CommentAnswerViewHolder(view: View, colorScheme: MicroColorScheme, isMultiple: Boolean) :
    AnswerViewHolder(view, colorScheme, isMultiple) {
    private val comment: EditText = view.findViewById(ViewIds.comment)
    private var item: QuestionPointAnswer? = null

    init {
        comment.setTextColor(colorScheme.answer)
        comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                item?.comment = s?.toString()
            }
        })
    }

    override fun bind(item: QuestionPointAnswer, isSelected: Boolean, clickListener: ClickListener) {
        super.bind(item, isSelected, clickListener)
        // Clearing item first stops the watcher from writing into the wrong answer. setText fires
        // afterTextChanged, and while item is null that write is skipped; only afterwards is the
        // new answer attached.
        this.item = null
        comment.setText(item.comment)
        this.item = item
        // Deselecting only hides the field, and any text already written stays in the answer's
        // comment.
        comment.visibility = if (isSelected) View.VISIBLE else View.GONE
    }
}
