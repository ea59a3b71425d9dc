/*
 * Shows a date picker and, under it, the chosen date in the device's long date format as the only
 * row of a text list. The shared calendar starts at the moment of construction, is overwritten by
 * setup's date and then follows the picker, so callers read the answer from it. applyColorScheme
 * must run before setup, because it creates the adapter and until then showDate has nothing to
 * write into.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import survey.date.question.TextAnswerAdapter

/**
 * A date picker with the chosen date written out under it. calendar holds the chosen date.
 */
class MicroDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    val calendar: Calendar = Calendar.getInstance()
    private val datePicker: DatePicker
    private val chosenDate: RecyclerView
    private var adapter: TextAnswerAdapter? = null

    init {
        val view = inflate(context, LayoutIds.dateView, this)
        datePicker = view.findViewById(ViewIds.datePicker)
        chosenDate = view.findViewById(ViewIds.chosenDate)
        chosenDate.layoutManager = LinearLayoutManager(context)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        adapter = TextAnswerAdapter(colorScheme)
        chosenDate.adapter = adapter
    }

    /**
     * Shows the given date, or today when there is none, and follows the picker from then on.
     */
    fun setup(date: Date?) {
        // A null date keeps the calendar's current value, the time the view was built.
        if (date != null) calendar.time = date
        // Picker months are zero-based like Calendar.MONTH, so the values pass through unchanged.
        // The listener copies every pick back into the calendar and redraws the text.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { _, year, month, day ->
            calendar.set(year, month, day)
            showDate()
        }
        showDate()
    }

    private fun showDate() {
        // The list is replaced with a single formatted string, which is how the text row is
        // refreshed.
        adapter?.items = listOf(DateFormat.getDateInstance(DateFormat.LONG).format(calendar.time))
    }
}
