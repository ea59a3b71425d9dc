/*
 * Checks whether a string parses with isoFormat and, if so, reformats the parsed date for display.
 */
package templating

import app.formatting.isoFormat
import java.text.DateFormat
import java.text.ParseException

/**
 * Turns stored values into text for a reader: dates, which are stored as ISO 8601, become the
 * locale's medium date.
 */
object VariableResolver {
    fun canResolve(value: String): Boolean = parse(value) != null

    fun resolve(value: String): String? = parse(value)?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) }

    /**
     * Unparsable input gives null, so canResolve is false and resolve returns null.
     */
    private fun parse(value: String) = try {
        isoFormat().parse(value)
    } catch (_: ParseException) {
        null
    }
}
