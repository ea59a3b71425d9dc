/*
 * Makes a new rounded background for an answer row on every call, so a caller replaces the view's
 * background whenever the selection changes.
 */
package drawables

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import app.survey.tracking.DimenIds
import colors.ColorUtils
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * Background of an answer: a rounded box in the answer colour, fuller and outlined when selected.
 */
object AnswerBackgroundProvider {
    fun create(context: Context, colorScheme: MicroColorScheme, selected: Boolean): Drawable =
        GradientDrawable().apply {
            cornerRadius = context.resources.getDimension(DimenIds.cornerRadius)
            // Selection raises the fill from the answer-background opacity to the answer-selected
            // opacity.
            val opacity = if (selected) MicroColorControlOpacity.AnswerSelected else MicroColorControlOpacity.AnswerBackground
            setColor(ColorUtils.applyOpacity(colorScheme.answer, opacity.opacityValue))
            // Only a selected answer gets an outline, drawn in the full answer colour; an
            // unselected one has none.
            if (selected) setStroke(context.resources.getDimensionPixelSize(DimenIds.strokeWidth), colorScheme.answer)
        }
}
