/*
 * Turns fired events into delayed events for each survey using the configured triggers, and calls
 * delayElapsedListener as each pending delay runs out. Each scheduleDelayFor call cancels the
 * running job, merges the event into the stored list, recomputes the distinct remaining delays and
 * replays them in one coroutine on the main dispatcher. getActiveEvents reports a survey's held
 * events until removeExpiredEvents drops those whose delay has passed.
 */
package app.targeting.delay

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timing.TimestampProvider
import logging.Logger

internal class EventDelayTargetingImpl(
    private val timestampProvider: TimestampProvider,
    private val logger: Logger,
    mainDispatcher: CoroutineDispatcher,
) : EventDelayTargeting {

    private var job: Job? = null
    private val scope = CoroutineScope(mainDispatcher)
    private var triggers: List<EventDelayTrigger> = emptyList()
    private var delayedEvents: List<DelayedEvent> = emptyList()
    override var delayElapsedListener: () -> Unit = {}

    private fun createDelayedEvents(activeEvent: ActiveEvent): List<DelayedEvent> =
        triggers
            .filter { trigger -> trigger.eventName == activeEvent.name }
            .map { trigger -> DelayedEvent(activeEvent, trigger.surveyId, trigger.delayMs) }

    /**
     * Remaining time is the delay minus the time elapsed since invocation, so a 5000 ms delay
     * invoked 2000 ms ago gives 3000. Non-positive values are skipped and equal values collapse
     * into one.
     */
    private fun computeRemainingDelays(delayedEvents: List<DelayedEvent>): Set<Long> =
        buildSet {
            delayedEvents.forEach {
                val delay = it.expectedDelayMs -
                        (timestampProvider.currentTimeMs() - it.activeEvent.invokeTimeMs)
                if (delay > 0) add(delay)
            }
        }

    /**
     * The delays are measured from now, so each wait is the gap since the previous one: {3000,
     * 5000} waits 3000 and then 2000, calling the listener twice.
     */
    private suspend fun scheduleDelays(delays: Set<Long>) {
        var latestDelay = 0L
        delays.sorted().forEach {
            val delay = it - latestDelay
            logger.log("Scheduling event delay: $delay ms")
            delay(delay)
            logger.log("Event delay elapsed")
            delayElapsedListener()
            latestDelay += delay
        }
    }

    private fun updateDelayedEvents(
        events: List<DelayedEvent>,
        activeEvent: ActiveEvent,
    ): List<DelayedEvent> =
        events.map { event ->
            if (event.activeEvent.name == activeEvent.name)
                // Stored entries for the same event name take the new history but keep their
                // original invoke time.
                event.copy(activeEvent = event.activeEvent.copy(history = activeEvent.history))
            else event
        }

    override fun removeExpiredEvents() {
        val currentTimestamp = timestampProvider.currentTimeMs()
        delayedEvents = delayedEvents.filter { !isExpired(it, currentTimestamp) }
    }

    override fun setTriggers(triggers: List<EventDelayTrigger>) {
        this.triggers = triggers
        job?.cancel()
    }

    override fun scheduleDelayFor(activeEvent: ActiveEvent) {
        job?.cancel()
        delayedEvents = updateDelayedEvents(delayedEvents, activeEvent) + createDelayedEvents(activeEvent)

        val uniqueDelays = computeRemainingDelays(delayedEvents)

        job = scope.launch {
            scheduleDelays(uniqueDelays)
        }
    }

    override fun clear() {
        job?.cancel()
        triggers = emptyList()
        delayedEvents = emptyList()
    }

    override fun getActiveEvents(surveyId: String): List<ActiveEvent> =
        delayedEvents.filter { it.surveyId == surveyId }.map { it.activeEvent }
}
