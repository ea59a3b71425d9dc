/*
 * Holds the intro row's two text views. Their colors are set once when the holder is built, and
 * bindTexts then fills both views with HTML-formatted text on each bind.
 */
package matrix.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import survey.extensions.setHtmlText
import survey.extensions.setTextAndLinkColor

internal class IntroViewHolder(
    itemView: View,
    private val colorScheme: MicroColorScheme
) : RecyclerView.ViewHolder(itemView) {

    private val introView: TextView = itemView.findViewById(ViewIds.introduction)
    private val titleView: TextView = itemView.findViewById(ViewIds.introTitle)

    /**
     * Colors are applied in init, so a recycled holder keeps them and bind only swaps the text.
     */
    init {
        applyColors()
    }

    private fun applyColors() {
        titleView.setTextAndLinkColor(colorScheme.question)
        introView.setTextAndLinkColor(colorScheme.question)
    }

    fun bindTexts(surveyPointIntroduction: String, surveyPointTitle: String) {
        introView.setHtmlText(surveyPointIntroduction)
        titleView.setHtmlText(surveyPointTitle)
    }
}
