/*
 * Records a screen's name and the time it was created.
 */
package app.targeting.delay

data class ActiveScreen(
    val screenName: String,
    val timeOfCreationMs: Long,
)
