/*
 * Shows a list of strings in a RecyclerView, one text row per item. Every row is coloured with the
 * answer colour of the scheme given at construction.
 */
package survey.date.question

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class TextAnswerAdapter(
    private val colorScheme: MicroColorScheme,
) :
    RecyclerView.Adapter<TextAnswerAdapter.ItemViewHolder>() {

    var items: List<String> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // The list is copied, so later changes to the caller's list show up only when items is
            // assigned again. Every assignment then redraws all rows.
            field = ArrayList(value)
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutIds.textAnswerItem, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    /**
     * Declared inner so each holder can read the adapter's colorScheme.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val answerText: TextView = itemView.findViewById(ViewIds.answerText)

        init {
            // The colour is set once when the holder is created, since the scheme never changes
            // for this adapter.
            answerText.setTextColor(colorScheme.answer)
        }

        fun bind(item: String) {
            answerText.text = item
        }
    }

}
