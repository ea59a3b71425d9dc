/*
 * Shows the portrait-horizontal subset of NPS options as square cells whose side is the itemWidth
 * given at construction. The base class supplies the selection and the backgrounds. Each bind
 * resizes the label, sets its text and background, and attaches a listener that records the
 * selection and then calls the callback.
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

internal class PortraitNpsAdapter(
    colorScheme: MicroColorScheme,
    private val itemWidth: Int
) : NpsAnswerAdapter<PortraitNpsAdapter.PortraitViewHolder>(colorScheme) {
    /**
     * Replaces the base list, so the item count and the selection positions come from this subset.
     */
    override val answers: List<TalsanoNpsAnswerOption> = TalsanoNpsAnswerOption.portraitHorizontalAnswers

    override fun onBindViewHolder(holder: PortraitViewHolder, position: Int) {
        holder.bind(answers[position], onAnswerSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PortraitViewHolder(
        view = LayoutInflater.from(parent.context).inflate(LayoutIds.npsPortraitItem, parent, false),
        colorScheme = colorScheme,
        itemWidth = itemWidth
    )

    internal inner class PortraitViewHolder(
        view: View,
        colorScheme: MicroColorScheme,
        private val itemWidth: Int
    ) : RecyclerView.ViewHolder(view) {
        private val label: TextView = view.findViewById(ViewIds.npsPortraitItemLabel)

        init {
            label.setTextColor(colorScheme.answer)
        }

        fun bind(
            item: TalsanoNpsAnswerOption,
            onAnswerSelected: ((answer: TalsanoNpsAnswerOption) -> Unit)?
        ) = label.run {
            // Width and height both take itemWidth, which makes each cell square, and assigning
            // the params back makes the view lay out again at the new size.
            layoutParams = layoutParams.apply {
                width = itemWidth
                height = itemWidth
            }

            text = item.value.toString()
            background = backgroundFor(itemView.context, item == selectedAnswer)
            setOnClickListener(PortraitItemClickListener(this@PortraitNpsAdapter, item, onAnswerSelected))
        }
    }

    private class PortraitItemClickListener(
        private val adapter: PortraitNpsAdapter,
        private val item: TalsanoNpsAnswerOption,
        private val onAnswerSelected: ((answer: TalsanoNpsAnswerOption) -> Unit)?
    ) : ClickListener() {
        override fun handleClick(view: View) {
            // Selection is stored first, so the callback sees this item as selectedAnswer.
            adapter.selectAnswer(item)
            onAnswerSelected?.invoke(item)
        }
    }
}
