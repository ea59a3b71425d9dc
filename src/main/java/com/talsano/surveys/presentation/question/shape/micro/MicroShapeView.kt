/*
 * Shows a shape rating question either as a vertical list or as a spaced grid of shape answers,
 * with optional end labels. setColorScheme must run before bindPoint, because the lateinit scheme
 * is passed into every adapter that bindPoint builds. bindPoint picks the layout from the answer
 * count, replaces the adapter and item decorations, restores the given selection and sets the
 * labels. setOnShapeItemClickListener and selectedAnswer act on whichever adapter the last
 * bindPoint created, so a listener has to be set again after each rebind.
 */
package com.talsano.surveys.presentation.question.shape.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.DimenIds
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import utils.SpacingHelper
import shapes.GridShapeAdapter
import shapes.LinearShapeAdapter
import shapes.ShapeAdapter
import shapes.SpacingItemDecoration

class MicroShapeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrs) {

    private val recyclerView: RecyclerView
    private val leftLabel: TextView
    private val rightLabel: TextView

    /**
     * This is replaced on every bindPoint and stays null until the first one.
     */
    private var adapter: ShapeAdapter? = null

    private lateinit var colorScheme: MicroColorScheme

    init {
        val root = inflate(context, LayoutIds.shapeView, this)
        recyclerView = root.findViewById(ViewIds.recyclerView)
        leftLabel = root.findViewById(ViewIds.leftLabel)
        rightLabel = root.findViewById(ViewIds.rightLabel)
    }

    fun setColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        leftLabel.setTextColor(colorScheme.answer)
        rightLabel.setTextColor(colorScheme.answer)
    }

    fun bindPoint(
        forceGrid: Boolean,
        point: SurveyQuestionSurveyPoint?,
        answer: QuestionPointAnswer?,
        containerWidth: Int,
        containerHeight: Int,
    ) {
        val answersCount = point?.answers?.size ?: 0
        // More than five answers use the list unless forceGrid is set. For example, 6 answers give
        // the list, while 5 answers, or forceGrid, give the grid.
        val shouldDisplayLinear = answersCount > 5 && !forceGrid
        when (shouldDisplayLinear) {
            // The list stacks vertically with reverseLayout set to true, so the first answer sits
            // at the bottom.
            true ->
                recyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)

            false ->
                recyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        val shapeSettings = (point?.settings as? SurveyPointShapeSettings)

        val answers = point?.answers ?: emptyList()

        // A rebind drops the spacing of the previous one; only the grid adds its own.
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        adapter =
            if (shouldDisplayLinear) {
                LinearShapeAdapter(
                    answers = answers,
                    colorScheme = colorScheme,
                    shape = shapeSettings?.shape,
                    settings = shapeSettings,
                )
            } else {
                // The span count and the item offsets both come from this one helper. It is built
                // from the container size, the two spacing dimensions and the answer count, so the
                // adapter and the decoration stay consistent.
                val spacingHelper =
                    SpacingHelper.create(
                        measuredWidth = containerWidth,
                        containerHeight = containerHeight,
                        itemSpacing =
                            context.resources.getDimension(DimenIds.itemSpacing).toInt(),
                        edgeSpacing =
                            context.resources.getDimension(DimenIds.edgeSpacing).toInt(),
                        answersCount = answersCount,
                    )

                val gridAdapter =
                    GridShapeAdapter(
                        answers = answers,
                        colorScheme = colorScheme,
                        shape = shapeSettings?.shape,
                        spanCount = spacingHelper.spanCount(),
                    )
                recyclerView.addItemDecoration(
                    SpacingItemDecoration(answersCount, spacingHelper),
                )
                gridAdapter
            }

        adapter?.select(answer)
        recyclerView.adapter = adapter
        // The end labels are hidden for the list and shown for the grid. Missing texts become
        // empty strings.
        leftLabel.visibility = if (shouldDisplayLinear) View.GONE else View.VISIBLE
        leftLabel.text = shapeSettings?.leftText.orEmpty()
        rightLabel.visibility = if (shouldDisplayLinear) View.GONE else View.VISIBLE
        rightLabel.text = shapeSettings?.rightText.orEmpty()
    }

    /**
     * This has no effect before bindPoint. The listener is also not carried over to the adapter
     * that a later bindPoint builds.
     */
    fun setOnShapeItemClickListener(listener: ShapeAdapter.OnShapeItemClickListener?) {
        adapter?.setOnShapeItemClickListener(listener)
    }

    val selectedAnswer get() = adapter?.selectedAnswer
}
