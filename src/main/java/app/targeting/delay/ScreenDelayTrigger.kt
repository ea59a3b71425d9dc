package app.targeting.delay

/**
 *  Holds which screen is configured for a specific delay.
 */
data class ScreenDelayTrigger(
    val screenName: String,
    val delayInSeconds: Int,
)
