/*
 * Renders one matrix row as a header with a title, the chosen answer and an arrow, plus a
 * container of column options that is filled only while the row is expanded. Theme colors that do
 * not depend on the item are set once at construction. bind resets the per-item text, visibility,
 * rotation and click handling every time. Column views are removed and re-inflated from the matrix
 * column layout on every bind, and each gets its own radio button, highlight and click callback
 * that reports the column back to the adapter.
 */
package matrix.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import app.survey.tracking.Styles
import app.survey.tracking.ViewIds
import colors.ColorUtils
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.matrix.MatrixColumn
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import drawables.SelectionDrawables
import survey.extensions.enableOutlineClipping
import survey.extensions.tintBackground

internal class MatrixViewHolder(
    itemView: View,
    private val colorScheme: MicroColorScheme
) : RecyclerView.ViewHolder(itemView) {

    private val headerView: View = itemView.findViewById(ViewIds.header)
    private val titleView: TextView = itemView.findViewById(ViewIds.title)
    private val selectedText: TextView = itemView.findViewById(ViewIds.selectedText)
    private val arrowView: ImageView = itemView.findViewById(ViewIds.arrow)
    private val dividerView: View = itemView.findViewById(ViewIds.divider)
    private val columnsContainer: LinearLayout = itemView.findViewById(ViewIds.columnsContainer)

    init {
        applyColorScheme()
    }

    fun bind(
        item: MatrixAnswerItem,
        onHeaderClick: () -> Unit,
        onColumnClick: (MatrixColumn) -> Unit
    ) {
        titleView.text = item.title
        applyExpandedText(titleView, item.expanded)
        titleView.setTextColor(colorScheme.answer)

        // This is an empty string when nothing is chosen, and the view is then also hidden.
        selectedText.text = item.selectedAnswer?.name.orEmpty()
        applyExpandedText(selectedText, item.expanded)
        selectedText.visibility = if (item.selectedAnswer != null) View.VISIBLE else View.GONE

        // Uses 90 degrees when the row is expanded and 270 when it is collapsed.
        arrowView.rotation = if (item.expanded) ROTATION_ARROW_UP else ROTATION_ARROW_DOWN

        headerView.setOnClickListener { onHeaderClick() }

        // The container is cleared on every bind because a recycled holder may still hold another
        // row's columns; collapsed rows stay empty.
        columnsContainer.removeAllViews()
        if (item.expanded) {
            bindColumns(item, onColumnClick)
        }
    }

    private fun bindColumns(item: MatrixAnswerItem, onColumnClick: (MatrixColumn) -> Unit) {
        item.columns.forEach { column ->
            val columnView = LayoutInflater.from(itemView.context)
                .inflate(LayoutIds.matrixColumn, columnsContainer, false)

            columnsContainer.addView(columnView)

            bindColumn(
                view = columnView,
                column = column,
                isSelected = item.selectedAnswer == column,
                onColumnClick = onColumnClick
            )
        }
    }

    private fun bindColumn(
        view: View,
        column: MatrixColumn,
        isSelected: Boolean,
        onColumnClick: (MatrixColumn) -> Unit
    ) {
        // These views are looked up inside each freshly inflated column view rather than cached on
        // the holder.
        val button: AppCompatRadioButton = view.findViewById(ViewIds.radioButton)
        val columnText: TextView = view.findViewById(ViewIds.columnText)
        val answerBackground: View = view.findViewById(ViewIds.answerBackground)

        view.enableOutlineClipping()
        applyHighlight(view, isSelected)
        view.setOnClickListener { onColumnClick(column) }

        answerBackground.setAnswerBackground(colorScheme)
        columnText.styleColumnText(isSelected)
        columnText.text = column.name

        button.background = SelectionDrawables.createBackground(colorScheme)
        // A new radio drawable is created for every column on every bind.
        button.setButtonDrawable(createRadioDrawable(colorScheme))
        button.isChecked = isSelected
    }

    private fun applyHighlight(view: View, isSelected: Boolean) {
        val bgColor = if (isSelected) colorScheme.answer else Color.TRANSPARENT
        view.tintBackground(bgColor)
    }

    private fun applyExpandedText(view: TextView, isExpanded: Boolean) {
        // Collapsed text is cut to one line with a trailing ellipsis; expanded text has no line
        // limit and no ellipsis.
        view.maxLines = if (isExpanded) Integer.MAX_VALUE else 1
        view.ellipsize = if (isExpanded) null else TextUtils.TruncateAt.END
    }

    private fun createRadioDrawable(scheme: MicroColorScheme) =
        SelectionDrawables.createSelectionDrawable(itemView.context, scheme, MicroTalsanoSelectionType.Radio)

    private fun View.setAnswerBackground(scheme: MicroColorScheme) {
        setBackgroundColor(
            ColorUtils.applyOpacity(scheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue)
        )
    }

    private fun TextView.styleColumnText(isSelected: Boolean) {
        TextViewCompat.setTextAppearance(
            this,
            if (isSelected) Styles.selected else Styles.normal
        )
        // The color is set after the text appearance, since a style that carries its own text
        // color would otherwise override it.
        setTextColor(colorScheme.answer)
    }

    private fun applyColorScheme() {
        headerView.enableOutlineClipping()

        val dividerColor = ColorUtils.applyOpacity(
            colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue
        )
        dividerView.setBackgroundColor(dividerColor)

        // The selected answer uses the button color, unlike the title, which bind sets to the
        // answer color each time.
        selectedText.setTextColor(colorScheme.button)
        arrowView.imageTintList = ColorStateList.valueOf(colorScheme.answer)
    }

    private companion object {
        const val ROTATION_ARROW_DOWN = 270f
        const val ROTATION_ARROW_UP = 90f
    }
}
