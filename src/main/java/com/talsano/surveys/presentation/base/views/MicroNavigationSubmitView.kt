/*
 * The navigation bar under a survey screen. The init block inflates the layout into this view and
 * caches the two buttons and the info text. applyColorScheme colours them from the MICRO scheme,
 * and bind sets the back button's visibility, the next button's text and width, and the info line.
 * The setters install click actions and the enabled state of the next button. The view keeps no
 * survey state of its own.
 */
package com.talsano.surveys.presentation.base.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import drawable.DrawableFactory

/**
 * Back and next buttons with an info line under them.
 */
class MicroNavigationSubmitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val backButton: Button
    private val nextButton: Button
    private val infoText: TextView

    init {
        // Because this view is the root, inflate attaches the layout's children here and returns
        // this view, so the lookups below find those children.
        val view = inflate(context, LayoutIds.navigationSubmitView, this)
        backButton = view.findViewById(ViewIds.backButton)
        nextButton = view.findViewById(ViewIds.nextButton)
        infoText = view.findViewById(ViewIds.infoText)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        for (button in listOf(backButton, nextButton)) {
            // Both buttons share the scheme's button colour for text and get their background from
            // DrawableFactory.
            button.setTextColor(colorScheme.button)
            button.background = DrawableFactory.create(context, colorScheme)
        }
        // The info line uses the question colour, not the button colour.
        infoText.setTextColor(colorScheme.question)
    }

    fun bind(isBackButtonVisible: Boolean, nextButtonText: String, info: String, isFullWidthButton: Boolean) {
        backButton.visibility = if (isBackButtonVisible) View.VISIBLE else View.GONE
        nextButton.text = nextButtonText
        nextButton.layoutParams.width = if (isFullWidthButton) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        infoText.text = info
        // Info that is only whitespace also hides the line, so no empty gap is left under the
        // buttons.
        infoText.visibility = if (info.isBlank()) View.GONE else View.VISIBLE
    }

    fun setNextButtonEnabled(enabled: Boolean) {
        nextButton.isEnabled = enabled
    }

    fun setOnBackClick(action: () -> Unit) {
        // Each call replaces the previous listener. The clicked View is dropped and action runs
        // with no arguments.
        backButton.setOnClickListener { action() }
    }

    fun setOnNextClick(action: () -> Unit) {
        nextButton.setOnClickListener { action() }
    }
}
