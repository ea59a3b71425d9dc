/*
 * Adapter for answers laid out in one row, with each row a single text cell showing one answer. A
 * tap on a cell selects that answer, which redraws the affected rows, and then tells the listener.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import listeners.ClickListener
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * Lays the answers out in one row, drawn with copies of the cached selected and unselected backgrounds.
 */
internal class HorizontalAnswerAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
) : AnswerAdapter<HorizontalAnswerAdapter.AnswerViewHolder>(items, colorScheme) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.itemMicroNumericalHorizontal, parent, false)
        return AnswerViewHolder(view, colorScheme)
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        holder.bind(items[position], itemClickListener)
    }

    /**
     * Declared inner so the holder can read the adapter's selectedAnswer and call its select and
     * getBackground.
     */
    inner class AnswerViewHolder(
        view: View,
        colorScheme: MicroColorScheme,
    ) : RecyclerView.ViewHolder(view) {

        private val answerText: TextView = view.findViewById(ViewIds.microNumericalItemText)

        init {
            // The text color is set once per holder, because the color scheme is fixed for the
            // adapter's whole life.
            answerText.setTextColor(colorScheme.answer)
        }

        fun bind(
            item: QuestionPointAnswer,
            listener: OnItemClickListener?,
        ) {
            answerText.text = item.possibleAnswer

            // Holders are reused for other positions, so the background and the click handler are
            // set again on every bind rather than once.
            val isSelected = selectedAnswer == item
            answerText.background = getBackground(itemView.context, isSelected)

            answerText.setOnClickListener(object : ClickListener() {
                override fun handleClick(v: View) {
                    // Selecting first makes the adapter rebind both affected rows before the
                    // listener reacts. The listener is the one the adapter held when this row was
                    // last bound.
                    select(item)
                    listener?.onItemClick(item)
                }
            })
        }
    }
}
