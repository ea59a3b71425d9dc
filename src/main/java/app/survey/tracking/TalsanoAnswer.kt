/*
 * Answer passed to listeners: one id, an id set, or text.
 */
package app.survey.tracking

data class TalsanoAnswer(
    val type: String,
    val id: Long? = null,
    val ids: Set<Long>? = null,
    val value: String? = null
)
