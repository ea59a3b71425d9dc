package survey.date.question

/**
 * The pattern date answers are sent in.
 */
internal fun dateFormat() = "yyyy-MM-dd"
