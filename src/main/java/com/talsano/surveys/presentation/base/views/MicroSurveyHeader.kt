/*
 * Builds the header strip of a survey card from an inflated layout and lets the card style and
 * drive it. The init block inflates the layout and looks up both child views once, and every other
 * method relies on those two references. The card applies colours through two separate calls.
 * applyColorScheme tints the close icon and the filled part of the bar, and applyThemeSettings
 * sets the button's visibility and the bar's track. showProgress sets the bar's value and whether
 * it takes up space.
 */
package com.talsano.surveys.presentation.base.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import colors.ColorUtils
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import model.ThemeSettings

/**
 * Top of a survey card: the close button and the progress bar.
 */
class MicroSurveyHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val closeButton: ImageButton
    private val progressBar: ProgressBar

    init {
        val view = inflate(context, LayoutIds.surveyHeader, this)
        closeButton = view.findViewById(ViewIds.closeButton)
        progressBar = view.findViewById(ViewIds.progressBar)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        closeButton.imageTintList = ColorStateList.valueOf(colorScheme.question)
        progressBar.progressTintList = ColorStateList.valueOf(colorScheme.button)
    }

    fun showProgress(progress: Int, isVisible: Boolean) {
        progressBar.progress = progress
        // GONE, not INVISIBLE, so a hidden bar takes no room in the header.
        progressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The theme may hide the close button; the progress track is a faint question colour.
     */
    fun applyThemeSettings(settings: ThemeSettings?, colorScheme: MicroColorScheme) {
        // A null settings object and a false flag both leave the button visible.
        closeButton.visibility = if (settings?.hideCloseButton == true) View.GONE else View.VISIBLE
        // The unfilled track is the question colour at the divider opacity, while applyColorScheme
        // gives the filled part the button colour.
        progressBar.progressBackgroundTintList = ColorStateList.valueOf(
            ColorUtils.applyOpacity(colorScheme.question, MicroColorControlOpacity.Divider.opacityValue)
        )
    }

    fun setOnCloseButtonListener(listener: OnClickListener) {
        closeButton.setOnClickListener(listener)
    }
}
