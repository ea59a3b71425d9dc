/*
 * Custom view that shows a numerical question's answers in one of two layouts: a horizontal row
 * with left and right end labels, or a reversed vertical list without labels. applyColorScheme
 * must run before bind, because bind hands the lateinit scheme to the new adapter. Each bind
 * creates a new adapter, restores any given selection, and resets the layout params and layout
 * manager for the chosen orientation. The click listener is stored on the current adapter, so
 * setting it has an effect only after bind has created one.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.DimenIds
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

internal class MicroNumericalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView
    private val leftLabel: TextView
    private val rightLabel: TextView

    private lateinit var colorScheme: MicroColorScheme
    /**
     * Replaced on every bind and null until the first one. Before then, getSelectedAnswer returns
     * null and setOnItemClickListener does nothing.
     */
    private var adapter: AnswerAdapter<*>? = null

    init {
        val view = inflate(context, LayoutIds.viewMicroNumerical, this)

        recyclerView = view.findViewById(ViewIds.microNumericalRecycler)
        leftLabel = view.findViewById(ViewIds.microNumericalLeftText)
        rightLabel = view.findViewById(ViewIds.microNumericalRightText)
    }

    fun bind(isLandscape: Boolean, surveyPoint: SurveyQuestionSurveyPoint, selectedAnswer: QuestionPointAnswer?) {
        val answers = surveyPoint.answers ?: emptyList()
        // The row is horizontal in landscape or when there are at most five answers. For example,
        // six answers in portrait give the vertical list.
        val isLayoutHorizontal = isLandscape || answers.size <= 5

        setupRecyclerView(isLayoutHorizontal)

        val numericalPointSettings = surveyPoint.settings as? SurveyPointNumericalSettings
        adapter = if (isLayoutHorizontal) {
            HorizontalAnswerAdapter(answers, colorScheme)
        } else {
            NumericalPointAdapter(answers, colorScheme, numericalPointSettings)
        }

        if (selectedAnswer != null) {
            // The selection is set before the adapter is attached, so the first layout already
            // draws the selected row.
            adapter!!.select(selectedAnswer)
        }

        recyclerView.adapter = adapter

        bindLabels(numericalPointSettings, isLayoutHorizontal)
    }

    private fun setupRecyclerView(isLayoutHorizontal: Boolean) {
        val layoutParams = recyclerView.layoutParams as ConstraintLayout.LayoutParams
        // A width of 0 means match constraints in ConstraintLayout, so the vertical list fills the
        // space between its constraints. The horizontal row wraps its content, and
        // constrainedWidth keeps it within those constraints.
        layoutParams.width = if (isLayoutHorizontal) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        layoutParams.constrainedWidth = isLayoutHorizontal
        layoutParams.constrainedHeight = !isLayoutHorizontal
        layoutParams.bottomMargin = if (isLayoutHorizontal) resources.getDimensionPixelSize(DimenIds.microNumericalBottomMargin) else 0
        recyclerView.layoutParams = layoutParams
        // The third argument reverses the vertical list, so its first answer sits at the bottom.
        // The horizontal row keeps normal order.
        recyclerView.layoutManager = LinearLayoutManager(context, if (!isLayoutHorizontal) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, !isLayoutHorizontal)
    }

    fun getSelectedAnswer(): QuestionPointAnswer? {
        return adapter?.selectedAnswer
    }

    private fun bindLabels(numericalPointSettings: SurveyPointNumericalSettings?, isHorizontal: Boolean) {
        // The end labels show only in the horizontal row. Missing settings or texts give empty
        // labels.
        leftLabel.visibility = if (isHorizontal) VISIBLE else GONE
        leftLabel.text = numericalPointSettings?.leftText ?: ""

        rightLabel.visibility = if (!isHorizontal) GONE else VISIBLE
        rightLabel.text = numericalPointSettings?.rightText ?: ""
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme

        leftLabel.setTextColor(colorScheme.answer)
        rightLabel.setTextColor(colorScheme.answer)
    }

    fun setOnItemClickListener(itemClickListener: AnswerAdapter.OnItemClickListener?) {
        adapter?.itemClickListener = itemClickListener
    }
}
