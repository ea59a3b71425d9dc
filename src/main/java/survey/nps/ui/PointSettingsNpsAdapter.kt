/*
 * Shows the NPS options with the score alone, except that the two end options can carry a caption
 * from the point settings. Binding builds the label text, takes the selected or unselected
 * background from the base class and attaches a new click listener. That listener first records
 * the selection in the adapter and then forwards it to the callback. When the settings are null,
 * every row shows only its value.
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
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class PointSettingsNpsAdapter(
    colorScheme: MicroColorScheme,
    private val settings: SurveyNpsPointSettings?
) : NpsAnswerAdapter<PointSettingsNpsAdapter.PointViewHolder>(colorScheme) {
    override fun onBindViewHolder(holder: PointViewHolder, position: Int) {
        holder.bind(answers[position], settings, onAnswerSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PointViewHolder(
        view = LayoutInflater.from(parent.context).inflate(LayoutIds.npsPointItem, parent, false),
        colorScheme = colorScheme
    )

    internal inner class PointViewHolder(
        view: View,
        colorScheme: MicroColorScheme
    ) : RecyclerView.ViewHolder(view) {
        private val label: TextView = view.findViewById(ViewIds.npsPointItemLabel)

        init {
            label.setTextColor(colorScheme.answer)
        }

        fun bind(
            item: TalsanoNpsAnswerOption,
            settings: SurveyNpsPointSettings?,
            onAnswerSelected: ((answer: TalsanoNpsAnswerOption) -> Unit)?
        ) {
            val answerText = when (item) {
                // For Zero, a non-blank textOnTheLeft is appended after a dash, so a caption of
                // Unlikely gives the value followed by " - Unlikely"; a null or blank caption
                // leaves only the value.
                TalsanoNpsAnswerOption.Zero ->
                    settings?.textOnTheLeft
                        ?.takeUnless(String::isBlank)
                        ?.run { " - $this" }
                        .orEmpty()
                        .let { "${item.value}$it" }
                // Ten gets the same treatment, using textOnTheRight.
                TalsanoNpsAnswerOption.Ten ->
                    settings?.textOnTheRight
                        ?.takeUnless(String::isBlank)
                        ?.run { " - $this" }
                        .orEmpty()
                        .let { "${item.value}$it" }
                else -> item.value.toString()
            }

            label.text = answerText
            label.background = backgroundFor(itemView.context, item == selectedAnswer)
            label.setOnClickListener(PointItemClickListener(this@PointSettingsNpsAdapter, item, onAnswerSelected))
        }
    }

    private class PointItemClickListener(
        private val adapter: PointSettingsNpsAdapter,
        private val item: TalsanoNpsAnswerOption,
        private val onAnswerSelected: ((answer: TalsanoNpsAnswerOption) -> Unit)?
    ) : ClickListener() {
        override fun handleClick(view: View) {
            // Selection is stored before the callback runs, so the callback already sees this item
            // as selectedAnswer.
            adapter.selectAnswer(item)
            onAnswerSelected?.invoke(item)
        }
    }
}
