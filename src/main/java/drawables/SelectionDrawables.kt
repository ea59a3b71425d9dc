/*
 * Supplies the drawables that style compound buttons: a transparent background, and a checked or
 * unchecked state list of marks whose size and stroke come from dimension resources.
 */
package drawables

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import app.survey.tracking.DimenIds
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * Drawables of radio buttons and check boxes in the scheme's colours.
 */
object SelectionDrawables {
    /**
     * A transparent background, so only the selection mark shows.
     */
    fun createBackground(colorScheme: MicroColorScheme): Drawable = GradientDrawable().apply {
        // The colour scheme is not read here, so the background is transparent for every scheme.
        setColor(Color.TRANSPARENT)
    }

    /**
     * Checked: filled in the answer colour; unchecked: outlined. Radio marks are round, check
     * boxes square.
     */
    fun createSelectionDrawable(
        context: Context,
        colorScheme: MicroColorScheme,
        type: MicroTalsanoSelectionType,
    ): Drawable {
        val size = context.resources.getDimensionPixelSize(DimenIds.selectionSize)
        val stroke = context.resources.getDimensionPixelSize(DimenIds.strokeWidth)
        // Both marks share the answer-colour outline and the selection size, and only the fill
        // differs. As a result, an unchecked box or radio still shows its outline.
        fun mark(filled: Boolean) = GradientDrawable().apply {
            shape = if (type == MicroTalsanoSelectionType.Radio) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
            setSize(size, size)
            setStroke(stroke, colorScheme.answer)
            color = ColorStateList.valueOf(if (filled) colorScheme.answer else Color.TRANSPARENT)
        }
        return StateListDrawable().apply {
            // The checked entry must come before the empty set, which matches every state and
            // would otherwise always win.
            addState(intArrayOf(android.R.attr.state_checked), mark(true))
            addState(intArrayOf(), mark(false))
        }
    }
}
