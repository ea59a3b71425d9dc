package drawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import app.survey.tracking.DimenIds
import colors.ColorUtils
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * Background of a survey button: outlined in the button colour over a light tint of it, so text
 * in the button colour stays readable.
 */
object DrawableFactory {
    fun create(context: Context?, colorScheme: MicroColorScheme): Drawable = GradientDrawable().apply {
        val resources = context?.resources
        cornerRadius = resources?.getDimension(DimenIds.cornerRadius) ?: 0f
        setColor(ColorUtils.applyOpacity(colorScheme.button, MicroColorControlOpacity.AnswerBackground.opacityValue))
        setStroke(resources?.getDimensionPixelSize(DimenIds.strokeWidth) ?: 1, colorScheme.button)
    }
}
