package app.targeting.delay

/**
 * timeOfCreationMs is a timestamp in milliseconds.
 */
internal data class ActiveScreen(
    val screenName: String,
    val timeOfCreationMs: Long,
)
