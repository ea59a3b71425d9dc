/*
 * Shows a single intro row in a RecyclerView: the adapter inflates one item layout, hands the
 * color scheme to the holder when it is created, and on bind passes the fixed introduction and
 * title strings to IntroViewHolder.bindTexts.
 */
package matrix.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class IntroAdapter(
    private val surveyPointIntroduction: String,
    private val surveyPointTitle: String,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<IntroViewHolder>() {

    companion object {
        /**
         * There is always exactly one row, so onBindViewHolder never reads position.
         */
        private const val ITEM_COUNT = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroViewHolder =
        IntroViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutIds.introItem, parent, false),
            colorScheme
        )

    override fun onBindViewHolder(holder: IntroViewHolder, position: Int) {
        holder.bindTexts(surveyPointIntroduction, surveyPointTitle)
    }

    override fun getItemCount(): Int = ITEM_COUNT
}
