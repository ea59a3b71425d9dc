/*
 * Null-tolerant fallbacks for strings; they differ in whether whitespace counts as empty and
 * whether the fallback may be null.
 */
package survey.extensions

internal fun String?.orDefaultIfBlank(defaultValue: String): String = if (this.isNullOrBlank()) defaultValue else this

internal fun String?.orFallbackIfBlank(fallback: String?): String? {
    // Evaluates to true for null (null != false) and for blank text. For example, "  " and null
    // both return fallback.
    return if (this?.isBlank() != false) {
        fallback
    } else {
        this
    }
}

internal fun String?.orDefaultIfEmpty(defaultValue: String): String {
    return if (this.isNullOrEmpty()) defaultValue else this
}
