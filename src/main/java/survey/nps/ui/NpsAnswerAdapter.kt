/*
 * Subclasses supply the row layout and binding, and this base owns the answer list, the selection
 * and the background drawables. Rows pick a background by whether their item equals
 * selectedAnswer, and selectAnswer notifies the old and new positions so that both rows bind
 * again. Orientation maps a layout setting to a list shape.
 */
package survey.nps.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import drawables.AnswerBackgroundProvider
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * Base for the NPS answer lists. It holds the single selected answer and one cached pair of
 * selected and unselected backgrounds, of which each row draws its own copy.
 */
internal abstract class NpsAnswerAdapter<T : RecyclerView.ViewHolder>(
    protected val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<T>() {
    /**
     * A subclass may override this list, and the item count and selection indices then follow the
     * override.
     */
    protected open val answers: List<TalsanoNpsAnswerOption> = TalsanoNpsAnswerOption.entries
    var selectedAnswer: TalsanoNpsAnswerOption? = null
        private set

    var onAnswerSelected: ((answer: TalsanoNpsAnswerOption) -> Unit)? = null
    private var selectedBackground: Drawable? = null
    private var unselectedBackground: Drawable? = null
    private fun loadSelectedBackground(context: Context) = selectedBackground
        ?: AnswerBackgroundProvider.create(context, colorScheme, true).also {
            selectedBackground = it
        }

    private fun loadUnselectedBackground(context: Context) = unselectedBackground
        ?: AnswerBackgroundProvider.create(context, colorScheme, false).also {
            unselectedBackground = it
        }

    protected fun backgroundFor(
        context: Context,
        selected: Boolean
    ): Drawable = when (selected) {
        true -> loadSelectedBackground(context)
        false -> loadUnselectedBackground(context)
    }.let { it.constantState?.newDrawable() ?: it }

    override fun getItemCount() = answers.size

    fun selectAnswer(answer: TalsanoNpsAnswerOption) {
        // The old index is read before the field changes, and it is null when nothing was
        // selected, so no old row is notified. For example, with answer A selected, choosing B
        // binds the rows of both A and B again.
        val previousSelected = selectedAnswer?.let {
            answers.indexOf(it)
        }
        selectedAnswer = answer
        previousSelected?.run(::notifyItemChanged)
        notifyItemChanged(answers.indexOf(answer))
    }

    internal enum class Orientation {
        Horizontal,
        Vertical,
        PortraitHorizontal,
        ;

        companion object {
            fun forLayout(
                layout: AnswerLayout,
                mobileLayout: Boolean
            ): Orientation = when (layout) {
                AnswerLayout.Default -> when (mobileLayout) {
                    true -> Horizontal
                    false -> Vertical
                }
                AnswerLayout.Horizontal -> when (mobileLayout) {
                    true -> Horizontal
                    false -> PortraitHorizontal
                }
            }
        }
    }
}
