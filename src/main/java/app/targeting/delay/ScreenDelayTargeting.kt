package app.targeting.delay

import logging.Logger
import timing.TimestampProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenDelayTargeting(
    private val timestampProvider: TimestampProvider,
    private val logger: Logger,
    mainDispatcher: CoroutineDispatcher,
) {
    /**
     * Jobs run on mainDispatcher. cancelAll cancels only the jobs, so this scope stays usable
     * afterwards.
     */
    private val scope = CoroutineScope(mainDispatcher)
    private var triggers: Set<ScreenDelayTrigger> = emptySet()
    private var activeScreensJob: Job? = null
    private var orientationJob: Job? = null

    fun setTriggers(triggers: Set<ScreenDelayTrigger>) {
        this.triggers = triggers
        // Pending screen delays scheduled for the previous triggers are dropped
        activeScreensJob?.cancel()
    }

    /**
     * Calculates the remaining delay (in ms) for the given [activeScreens] and schedules
     * [onDelayElapsed] for each remaining delay.
     *
     * Only screens with a configured delay greater than zero are considered.
     * A [ScreenDelayTrigger] is matched to an [ActiveScreen] by the same screen name.
     *
     * The remaining delay is computed as:
     * `(delayInSeconds * 1000) - (currentTime - timeOfCreation)`
     *
     * If the screen has been active longer than the current delay, the entry is skipped.
     *
     * Remaining delays are processed in ascending order: a delay is only measured from the end of the previous one.
     *
     * Example:
     * Given two [ActiveScreen]s:
     * 1. "HomeScreen" created 3000 ms ago
     * 2. "ProductScreen" created 4000 ms ago
     *
     * And [triggers] containing:
     * - "HomeScreen" → 5 seconds
     * - "ProductScreen" → 8 seconds
     *
     * First onDelayElapsed() after a delay of 2000 ms (5000 - 3000).
     * Another onDelayElapsed() after a further delay of 2000 ms (8000 - 4000 - 2000).
     *
     * @param onDelayElapsed called for each remaining delay when it elapses.
     */
    fun updateActiveScreens(activeScreens: Set<ActiveScreen>, onDelayElapsed: () -> Unit) {
        // Delays scheduled for the previous set of active screens are dropped
        activeScreensJob?.cancel()

        val remainingDelays = calculateRemainingDelays(activeScreens)

        // Remaining delays are measured when this is called, not when the coroutine starts.
        activeScreensJob = scope.launch {
            scheduleScreenDelays(remainingDelays, onDelayElapsed)
        }
    }

    /**
     * Schedules [onDelayElapsed] to be called after a fixed 3 second debounce of any considered orientation.
     *
     * Each new call cancels any previously scheduled delay, so only the final reported
     * orientation triggers [onDelayElapsed].
     *
     * @param onDelayElapsed called if there hasn't been an orientation change for 3 seconds.
     */
    fun scheduleScreenOrientationDelay(onDelayElapsed: () -> Unit) {
        orientationJob?.cancel()

        orientationJob = scope.launch {
            delay(3 * 1000)
            onDelayElapsed()
        }
    }

    fun cancelAll() {
        activeScreensJob?.cancel()
        orientationJob?.cancel()
        // With triggers cleared, updateActiveScreens schedules nothing until setTriggers is called
        // again.
        triggers = setOf()
    }

    /**
     * If several triggers share a screen name, the first one found in iteration order is used.
     */
    private fun findTrigger(activeScreen: ActiveScreen): ScreenDelayTrigger? {
        return triggers.find { it.screenName == activeScreen.screenName }
    }

    /**
     * Equal remaining delays collapse into one entry, so they produce a single onDelayElapsed
     * call.
     */
    private fun calculateRemainingDelays(activeScreens: Set<ActiveScreen>): Set<Long> {
        val remainingDelays = mutableSetOf<Long>()

        activeScreens.forEach { activeScreen ->
            // Not every screen has a configured trigger or requires a delay
            val trigger = findTrigger(activeScreen)
            if (trigger != null && trigger.delayInSeconds > 0) {
                val elapsedActiveTimeMs = timestampProvider.currentTimeMs() - activeScreen.timeOfCreationMs
                // Only the remaining delay based on the configuration should be scheduled
                val remainingDelayMs = 1000L * trigger.delayInSeconds - elapsedActiveTimeMs
                // Zero or negative means the delay has already elapsed, so that screen is skipped.
                if (remainingDelayMs > 0) {
                    remainingDelays.add(remainingDelayMs)
                }
            }
        }

        return remainingDelays
    }

    private suspend fun scheduleScreenDelays(remainingDelays: Set<Long>, onDelayElapsed: () -> Unit) {
        var previousDelaysSum = 0L

        // The values are distinct and sorted ascending, so each delayToMeasure is positive. For
        // {2000, 4000} it waits 2000 ms, then another 2000 ms.
        remainingDelays.sorted().forEach { remainingDelay ->
            val delayToMeasure = remainingDelay - previousDelaysSum

            logger.log("Scheduling screen delay: $delayToMeasure ms")
            delay(delayToMeasure)
            logger.log("Delay elapsed")
            onDelayElapsed()

            // After each step the sum equals the remaining delay just reached.
            previousDelaysSum += delayToMeasure
        }
    }
}
