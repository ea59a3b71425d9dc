/*
 * A survey's trigger for the named event that fires after delayMs.
 */
package app.targeting.delay

internal data class EventDelayTrigger(
    val eventName: String,
    val surveyId: String,
    val delayMs: Long,
)
