/*
 * Parses exact lowercase portrait or landscape strings into an orientation; other strings give
 * null.
 */
package app.targeting.delay

enum class Orientation {
    PORTRAIT,
    LANDSCAPE;

    companion object {
        fun fromValue(value: String): Orientation? = when (value) {
            "portrait" -> PORTRAIT
            "landscape" -> LANDSCAPE
            else -> null
        }
    }
}
