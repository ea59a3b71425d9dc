/*
 * Builds a two-state button background as a StateListDrawable of rounded GradientDrawables sized
 * from dimension resources.
 */
package drawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import app.survey.tracking.DimenIds
import colors.ColorUtils
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * Background of a survey button: outlined in the button colour over a light tint of it, so text
 * in the button colour stays readable. A disabled button is outlined faintly in the question
 * colour instead.
 */
object DrawableFactory {
    fun create(context: Context?, colorScheme: MicroColorScheme): Drawable {
        val resources = context?.resources
        // Both states share this box. The fill is the given colour at the answer-background
        // opacity, and the stroke is the same colour at strokeOpacity. Without a context the
        // corners are square and the stroke is one pixel wide.
        fun box(color: Int, strokeOpacity: Float) = GradientDrawable().apply {
            cornerRadius = resources?.getDimension(DimenIds.cornerRadius) ?: 0f
            setColor(ColorUtils.applyOpacity(color, MicroColorControlOpacity.AnswerBackground.opacityValue))
            setStroke(resources?.getDimensionPixelSize(DimenIds.strokeWidth) ?: 1, ColorUtils.applyOpacity(color, strokeOpacity))
        }
        return StateListDrawable().apply {
            // The disabled state is added first because a StateListDrawable uses the first entry
            // that matches, and the empty set matches every state. In the other order the disabled
            // look would never show.
            addState(intArrayOf(-android.R.attr.state_enabled), box(colorScheme.question, MicroColorControlOpacity.Divider.opacityValue))
            addState(intArrayOf(), box(colorScheme.button, 1f))
        }
    }
}
