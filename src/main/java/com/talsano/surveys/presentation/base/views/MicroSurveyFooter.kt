/*
 * A footer at the bottom of a survey card that holds one text view. The layout is inflated into
 * this view once in init. applyColorScheme tints the text with the question colour, and
 * setOnPoweredByClick wires up its tap.
 */
package com.talsano.surveys.presentation.base.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * Bottom of a survey card: the powered-by link.
 */
class MicroSurveyFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val poweredBy: TextView

    init {
        // Because this view is the root, inflate attaches the layout here, and findViewById finds
        // the text view among its children.
        val view = inflate(context, LayoutIds.surveyFooter, this)
        poweredBy = view.findViewById(ViewIds.poweredBy)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        poweredBy.setTextColor(colorScheme.question)
    }

    fun setOnPoweredByClick(action: () -> Unit) {
        // A later call replaces the earlier listener, and the clicked View is not passed to
        // action.
        poweredBy.setOnClickListener { action() }
    }
}
