/*
 * Replaces placeholders in text by running each PlaceholderType's regex in turn over the running
 * result and substituting either a stored visitor trait value or the joined responses of a stored
 * answer. Capture group 1 is the lookup key. When a lookup yields nothing usable, the match is
 * replaced by capture group 2, so the placeholder is left as matched.
 */
package app.survey.tracking

import templating.VariableResolver

/**
 * Resolver for survey placeholders.
 */
internal class PlaceholderResolver(
    private val persistenceManager: PersistenceManager,
) {
    /**
     * Returns the string unchanged when VariableResolver rejects it or resolves it to null.
     */
    private fun String.resolveTemplateValue(): String =
        if (VariableResolver.canResolve(this)) VariableResolver.resolve(this) ?: this else this

    private fun MatchResult.resolvePlaceholder(type: PlaceholderType): String {
        val originalMatch = groups[2]?.value ?: ""
        // Without a key group, group 2 is returned, or an empty string if it is absent too, which
        // removes the match.
        val placeholderValue = groups[1]?.value ?: return originalMatch

        return when (type) {
            PlaceholderType.VISITOR -> {
                val trait = persistenceManager.getTrait(placeholderValue)

                val replacement = trait?.value
                    ?.takeIf { it.isNotBlank() }

                replacement?.resolveTemplateValue() ?: originalMatch
            }

            PlaceholderType.ANSWER -> {
                // A non-numeric id (toLong throws) or a failed lookup falls back through
                // runCatching; null answers are dropped and the rest joined, e.g. "Red" and "Blue"
                // give "Red, Blue".
                return kotlin.runCatching { persistenceManager.getAnswerById(placeholderValue.toLong()) }
                    .getOrNull()
                    ?.responses?.mapNotNull { it.answer }
                    ?.joinToString(", ")
                    ?.takeIf { it.isNotBlank() }
                    ?: originalMatch
            }
        }
    }

    /**
     * Resolves placeholders in the given text.
     *
     * @param text The text to resolve.
     * @return The resolved text, or the original text if it's null or blank.
     */
    fun replacePlaceholders(text: String?): String? {
        if (text.isNullOrBlank()) {
            return text
        }

        var result: String = text

        // Later types run on text already replaced by earlier ones, so a substituted value can
        // itself be matched again.
        PlaceholderType.values().forEach { type ->
            result = type.regex.replace(result) { it.resolvePlaceholder(type) }
        }
        return result
    }
}
