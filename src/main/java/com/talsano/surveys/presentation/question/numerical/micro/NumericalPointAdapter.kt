/*
 * Renders a numeric rating scale as a RecyclerView list of answer rows, building on AnswerAdapter
 * for the item list, colour scheme, selection state and click listener. onCreateViewHolder
 * inflates a row and colours its text once. onBindViewHolder hands the item, the optional
 * numerical settings and the current listener to the holder. The holder appends the end labels to
 * the first and last answers and wires a click that selects the answer and then reports it.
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
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class NumericalPointAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    private val settings: SurveyPointNumericalSettings?,
) : AnswerAdapter<NumericalPointAdapter.AnswerHolder>(items, colorScheme) {

    override fun onBindViewHolder(
        holder: AnswerHolder,
        position: Int,
    ) {
        holder.bind(items[position], settings, itemClickListener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AnswerHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutIds.numericalAnswer, parent, false)
        return AnswerHolder(view, colorScheme)
    }

    /**
     * Declared inner so bind can read the adapter's items and selectedAnswer and call its select.
     * The text colour is set only once, at creation, because recycled rows keep the same scheme.
     */
    inner class AnswerHolder(
        view: View,
        colorScheme: MicroColorScheme,
    ) : RecyclerView.ViewHolder(view) {
        private val answerText: TextView = view.findViewById(ViewIds.answerText)

        init {
            answerText.setTextColor(colorScheme.answer)
        }

        fun bind(
            item: QuestionPointAnswer,
            settings: SurveyPointNumericalSettings?,
            itemClickListener: OnItemClickListener?,
        ) {
            // The ends are found by id, not by position. With a single item isFirst wins, so only
            // the left text is appended.
            val isFirst = items.firstOrNull()?.id == item.id
            val isLast = items.lastOrNull()?.id == item.id

            val text = when {
                isFirst -> {
                    // For example, possibleAnswer "0" with leftText "Not likely" gives "0 - Not
                    // likely". A null settings or a blank leftText leaves just "0".
                    val leftText =
                        if (settings == null || settings.leftText.isNullOrBlank()) "" else " - ${settings.leftText}"
                    "${item.possibleAnswer}$leftText"
                }

                isLast -> {
                    val rightText =
                        if (settings == null || settings.rightText.isNullOrBlank()) "" else " - ${settings.rightText}"
                    "${item.possibleAnswer}$rightText"
                }

                else -> item.possibleAnswer
            }

            answerText.text = text
            answerText.background = getBackground(itemView.context, selectedAnswer == item)
            answerText.setOnClickListener(
                object : ClickListener() {
                    // The adapter's select runs before the external listener is told about the
                    // click.
                    override fun handleClick(v: View) {
                        select(item)
                        itemClickListener?.onItemClick(item)
                    }
                },
            )
        }
    }
}
