/*
 * Shows every NPS option as a plain numeric label in a RecyclerView, relying on NpsAnswerAdapter
 * for the selection, item count and backgrounds. Each bind sets the row's text, picks the selected
 * or unselected background by comparing the item with selectedAnswer, and attaches a new listener.
 * A tap calls selectAnswer, which rebinds the old and new rows, and then forwards the item to the
 * callback.
 */
package survey.nps.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import listeners.ClickListener
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class DefaultNpsAdapter(colorScheme: MicroColorScheme) : NpsAnswerAdapter<DefaultNpsAdapter.AnswerViewHolder>(colorScheme) {
    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        // Passes the callback as it is at bind time, so a later change to onAnswerSelected reaches
        // a row only once that row is bound again.
        holder.bind(item = answers[position], onAnswerSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder = AnswerViewHolder(
        view = LayoutInflater.from(parent.context).inflate(LayoutIds.npsItem, parent, false),
        colorScheme = colorScheme
    )

    internal inner class AnswerViewHolder(
        view: View,
        colorScheme: MicroColorScheme
    ) : RecyclerView.ViewHolder(view) {
        private val label: TextView = view.findViewById(ViewIds.npsItemLabel)

        init {
            // Text color is set once per holder because the color scheme is fixed and bind never
            // changes it.
            label.setTextColor(colorScheme.answer)
        }

        fun bind(
            item: TalsanoNpsAnswerOption,
            onAnswerSelected: ((answer: TalsanoNpsAnswerOption) -> Unit)?
        ) {
            label.text = item.value.toString()
            label.background = backgroundFor(itemView.context, item == selectedAnswer)
            label.setOnClickListener(DefaultItemClickListener(this@DefaultNpsAdapter, item, onAnswerSelected))
        }
    }

    private class DefaultItemClickListener(
        private val adapter: DefaultNpsAdapter,
        private val item: TalsanoNpsAnswerOption,
        private val onAnswerSelected: ((answer: TalsanoNpsAnswerOption) -> Unit)?
    ) : ClickListener() {
        override fun handleClick(view: View) {
            // Selection is recorded before the callback runs, so a callback that reads
            // selectedAnswer already sees this item.
            adapter.selectAnswer(item)
            onAnswerSelected?.invoke(item)
        }
    }
}
