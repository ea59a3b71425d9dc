/*
 * Rating adapters that draw each answer as a shape icon tinted in the answer colour. The grid
 * variant sizes items to share one row, and the linear variant adds end texts. The base owns
 * selection: a click selects its answer, rebinds every row, then tells the listener. Rows up to
 * the selected index show at full opacity. SpacingItemDecoration adds the gaps for the grid row.
 */
package shapes

import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.DrawableIds
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import colors.ColorUtils
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.shape.Shape
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import listeners.ClickListener
import utils.SpacingHelper

/**
 * Rating answers drawn as shapes. As in a star rating, the chosen answer and every answer before
 * it show filled.
 */
abstract class ShapeAdapter(
    protected val answers: List<QuestionPointAnswer>,
    protected val colorScheme: MicroColorScheme,
    private val shape: Shape?,
) : RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder>() {
    /**
     * Changed only through select, so every change rebinds the list.
     */
    var selectedAnswer: QuestionPointAnswer? = null
        private set
    private var listener: OnShapeItemClickListener? = null

    fun select(answer: QuestionPointAnswer?) {
        selectedAnswer = answer
        // Every row is rebound because a new choice changes the fill of all rows before it, not
        // just the clicked one.
        notifyDataSetChanged()
    }

    fun setOnShapeItemClickListener(listener: OnShapeItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount() = answers.size

    protected abstract fun label(position: Int): String?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ShapeViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.shapeItem, parent, false))

    override fun onBindViewHolder(holder: ShapeViewHolder, position: Int) {
        val answer = answers[position]
        // With no selection, indexOf gives -1, so nothing is filled. With answers A, B and C and B
        // selected, positions 0 and 1 are filled and 2 is not.
        val filled = position <= answers.indexOf(selectedAnswer)
        // Unfilled shapes use the answer colour at the answer-selected opacity instead of full
        // strength.
        val opacity = if (filled) 1f else MicroColorControlOpacity.AnswerSelected.opacityValue
        holder.icon.setImageResource(DrawableIds.shape(shape))
        holder.icon.imageTintList = ColorStateList.valueOf(ColorUtils.applyOpacity(colorScheme.answer, opacity))
        holder.icon.contentDescription = answer.possibleAnswer
        holder.text.text = label(position)
        // The text view is hidden when label returns null, as it always does in the grid variant.
        holder.text.visibility = if (label(position) == null) View.GONE else View.VISIBLE
        holder.text.setTextColor(colorScheme.answer)
        // A new listener is set on every bind, which ties the row to the answer it now shows.
        holder.itemView.setOnClickListener(object : ClickListener() {
            override fun handleClick(v: View) {
                // Selection is updated before the listener is called, so the listener already sees
                // the new selectedAnswer.
                select(answer)
                listener?.onShapeItemClick(answer)
            }
        })
    }

    class ShapeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(ViewIds.shapeIcon)
        val text: TextView = view.findViewById(ViewIds.shapeText)
    }

    fun interface OnShapeItemClickListener {
        fun onShapeItemClick(answer: QuestionPointAnswer)
    }
}

/**
 * All answers side by side in one row; once the row has a width, each item takes a spanCount-th
 * of it.
 */
class GridShapeAdapter(
    answers: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    shape: Shape?,
    private val spanCount: Int,
) : ShapeAdapter(answers, colorScheme, shape) {
    override fun label(position: Int): String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = super.onCreateViewHolder(parent, viewType).apply {
        // A zero width before layout keeps the inflated width. Otherwise, a 300-pixel row with
        // spanCount 5 makes each item 60 pixels wide.
        if (parent.width > 0) itemView.layoutParams.width = parent.width / spanCount
    }
}

/**
 * One answer a row, the first and last with the settings' end texts, as "1 - Bad".
 */
class LinearShapeAdapter(
    answers: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    shape: Shape?,
    private val settings: SurveyPointShapeSettings?,
) : ShapeAdapter(answers, colorScheme, shape) {
    override fun label(position: Int): String {
        val text = answers[position].possibleAnswer
        // With a single answer, position 0 matches the first branch, so only leftText is used.
        val end = when (position) {
            0 -> settings?.leftText
            answers.lastIndex -> settings?.rightText
            else -> null
        }
        // A null or blank end text leaves just the answer text.
        return if (end.isNullOrBlank()) text else "$text - $end"
    }
}

/**
 * Spaces the one-row grid: edge spacing before the first item, item spacing before the others.
 */
class SpacingItemDecoration(
    private val answersCount: Int,
    private val spacingHelper: SpacingHelper,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view being removed has position -1, so it gets item spacing on its left.
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) spacingHelper.edgeSpacing else spacingHelper.itemSpacing
        // Only the last item gets a right gap, so spacing between items comes solely from the left
        // offsets.
        if (position == answersCount - 1) outRect.right = spacingHelper.edgeSpacing
    }
}
