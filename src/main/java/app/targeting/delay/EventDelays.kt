/*
 * Keeps only survey triggers that have a delay, and treats a delayed event as expired once its
 * remaining time is zero or less.
 */
package app.targeting.delay

import model.Survey

/**
 * Triggers without a delay are filtered out first, so the !! below never sees null.
 */
internal fun Survey.toDelayTriggers(): List<EventDelayTrigger> =
    triggers
        .filter { trigger -> trigger.settings.delay != null }
        .map { trigger ->
            EventDelayTrigger(
                eventName = trigger.name,
                surveyId = id,
                delayMs = trigger.settings.delay!!,
            )
        }

internal fun isExpired(delayedEvent: DelayedEvent, nowMs: Long): Boolean =
    delayedEvent.isExpiredAt(nowMs)

private fun DelayedEvent.isExpiredAt(nowMs: Long): Boolean {
    val timeElapsedSinceEventCreation = nowMs - activeEvent.invokeTimeMs

    return expectedDelayMs - timeElapsedSinceEventCreation <= 0
}
