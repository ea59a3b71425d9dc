/*
 * Base adapter for the micro numerical answer lists. It holds the answers, the one selected answer
 * and a click listener, and it supplies row backgrounds for the selected and unselected states.
 * Subclasses inflate and bind the rows. When a row calls select, the old row and the new row are
 * both redrawn so their backgrounds follow the selection.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import drawables.AnswerBackgroundProvider

internal abstract class AnswerAdapter<T : RecyclerView.ViewHolder?>(
    protected val items: List<QuestionPointAnswer>,
    protected val colorScheme: MicroColorScheme,
) : RecyclerView.Adapter<T>() {

    /**
     * Changed only through select. Rows read it while binding to pick their background, and the
     * view reads it to report the chosen answer.
     */
    var selectedAnswer: QuestionPointAnswer? = null
        private set
    var itemClickListener: OnItemClickListener? = null

    private var selectedBackground: Drawable? = null
    private var unselectedBackground: Drawable? = null

    override fun getItemCount(): Int {
        return items.size
    }

    fun select(answer: QuestionPointAnswer) {
        // The old row's index is taken before selectedAnswer is replaced, so both rows can be
        // notified. indexOf compares by equality, so an equal answer object matches its list
        // entry.
        val prevSelectedAnswerIndex = if (selectedAnswer != null) items.indexOf(selectedAnswer) else null
        selectedAnswer = answer
        if (prevSelectedAnswerIndex != null) notifyItemChanged(prevSelectedAnswerIndex)
        notifyItemChanged(items.indexOf(selectedAnswer))
    }

    protected fun getBackground(context: Context, isSelected: Boolean): Drawable? {
        // Each call returns a fresh copy made from the drawable's constant state. It falls back to
        // the shared cached drawable only when that drawable has no constant state.
        return (if (isSelected) getSelectedBackground(context) else getUnselectedBackground(context))
            ?.let { it.constantState?.newDrawable() ?: it }
    }

    /**
     * Built on first use and kept; getBackground hands each row its own copy, as a drawable keeps
     * one view's bounds and callback. A null result is not cached
     * and is built again on the next call.
     */
    private fun getSelectedBackground(context: Context): Drawable? {
        return selectedBackground ?: AnswerBackgroundProvider.create(context, colorScheme, true).also { selectedBackground = it }
    }

    private fun getUnselectedBackground(context: Context): Drawable? {
        return unselectedBackground ?: AnswerBackgroundProvider.create(context, colorScheme, false).also { unselectedBackground = it }
    }

    interface OnItemClickListener {
        fun onItemClick(answer: QuestionPointAnswer)
    }
}
