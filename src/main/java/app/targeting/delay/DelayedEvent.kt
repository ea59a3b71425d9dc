/*
 * Pairs an active event with one trigger's survey and delay.
 */
package app.targeting.delay

internal data class DelayedEvent(
    val activeEvent: ActiveEvent,
    val surveyId: String,
    val expectedDelayMs: Long,
)
