/*
 * Formats dates as UTC ISO 8601 text. A new SimpleDateFormat is built per call, so this
 * non-thread-safe formatter is never shared between callers.
 */
package app.formatting

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ISO 8601 in UTC, the text form in which dates are stored and sent.
 */
internal fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

fun format(date: Date): String = isoFormat().format(date)
