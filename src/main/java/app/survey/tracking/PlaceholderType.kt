/*
 * In each pattern, group 1 captures the key and group 2 the fallback text. Visitor keys may
 * contain hyphens, while answer ids may only contain word characters.
 */
package app.survey.tracking

/**
 * Placeholders in survey texts: {{visitor.KEY}} is the visitor's trait KEY and {{answer.ID}} the
 * answer given to point ID. A text after "|" stands in when nothing resolves, as in
 * {{visitor.name|there}}.
 */
internal enum class PlaceholderType(val regex: Regex) {
    VISITOR(Regex("""\{\{\s*visitor(?:\.([\w-]+))?\s*(?:\|([^}]*))?}}""")),
    ANSWER(Regex("""\{\{\s*answer(?:\.(\w+))?\s*(?:\|([^}]*))?}}""")),
}
