/*
 * Tests the delay targeting rules in virtual time. One TestCoroutineScheduler drives both the
 * StandardTestDispatcher given to the targeting classes and the clock they read, so advancing it
 * fires due delays and moves "now" together. Each test records in elapsedAt the virtual time at
 * which a delay completes and compares those times.
 */
package rules

import app.targeting.delay.ActiveEvent
import app.targeting.delay.ActiveScreen
import app.targeting.delay.EventDelayTargetingImpl
import app.targeting.delay.EventDelayTrigger
import app.targeting.delay.Orientation
import app.targeting.delay.ScreenDelayTargeting
import app.targeting.delay.ScreenDelayTrigger
import app.targeting.delay.ThresholdOutcome
import com.talsano.surveys.entities.models.ActiveEventHistory
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timing.TimestampProvider

/**
 * Delay arithmetic in virtual time, sampling and orientation values.
 */
@RunWith(RobolectricTestRunner::class)
class TargetingRulesTest {
    /**
     * Shared by the dispatcher and the clock, so a delay's start time and its firing time are read
     * from the same virtual time.
     */
    private val scheduler = TestCoroutineScheduler()
    private val dispatcher = StandardTestDispatcher(scheduler)
    private val clock = object : TimestampProvider() {
        override fun currentTimeMs() = scheduler.currentTime
    }
    private val quiet = object : Logger() {
        override fun log(message: String) {}
    }
    /**
     * Virtual times in ms at which a delay listener fired, in firing order; cleared between the
     * phases of a test.
     */
    private val elapsedAt = mutableListOf<Long>()

    /**
     * Steps by the difference from the current time, then runs the tasks due at exactly that
     * instant, because advanceTimeBy leaves tasks scheduled at the target time pending. A target
     * earlier than now would be a negative step.
     */
    private fun advanceTo(timeMs: Long) {
        scheduler.advanceTimeBy(timeMs - scheduler.currentTime)
        scheduler.runCurrent()
    }

    @Test
    fun eachInvocationWaitsItsOwnDelayAndWaitingOnesTakeTheNewHistory() {
        val targeting = EventDelayTargetingImpl(clock, quiet, dispatcher)
        targeting.delayElapsedListener = { elapsedAt += scheduler.currentTime }
        // Event "e" has two triggers, at 2000 and 5000 ms; "f" has one but is never invoked, so it
        // must add nothing.
        targeting.setTriggers(listOf(EventDelayTrigger("e", "s1", 2000), EventDelayTrigger("e", "s2", 5000), EventDelayTrigger("f", "s3", 1000)))
        // Each invocation waits for its own delay from its own invoke time: from 0 the delays end
        // at 2000 and 5000, from 1000 they end at 3000 and 6000, which merge by time into the
        // expected list.
        targeting.scheduleDelayFor(ActiveEvent("e", emptyMap(), 0, null))
        advanceTo(1000)
        val history = ActiveEventHistory("e", 2, 1000)
        targeting.scheduleDelayFor(ActiveEvent("e", emptyMap(), 1000, history))
        advanceTo(10_000)
        assertEquals(listOf(2000L, 3000L, 5000L, 6000L), elapsedAt)
        // Both stored invocations of "e" carry the history from the second call, including the one
        // first stored with null, so waiting events take the newest history.
        assertEquals(listOf(0L to history, 1000L to history), targeting.getActiveEvents("s1").map { it.invokeTimeMs to it.history })
        targeting.removeExpiredEvents()
        assertEquals(emptyList<ActiveEvent>(), targeting.getActiveEvents("s2"))
    }

    @Test
    fun screenDelaysAreMeasuredFromEachScreensStartAndOrientationIsDebounced() {
        val targeting = ScreenDelayTargeting(clock, quiet, dispatcher)
        targeting.setTriggers(setOf(ScreenDelayTrigger("Home", 5), ScreenDelayTrigger("Product", 8), ScreenDelayTrigger("Shop", 0)))
        advanceTo(4000)
        // The clock reads 4000 while the screens report start times 1000 and 0, so each delay
        // counts from its screen's start: Home fires at 1000 + 5000 = 6000 and Product at 0 + 8000
        // = 8000. Shop, with delay 0, never fires.
        targeting.updateActiveScreens(setOf(ActiveScreen("Home", 1000), ActiveScreen("Product", 0), ActiveScreen("Shop", 0))) {
            elapsedAt += scheduler.currentTime
        }
        advanceTo(20_000)
        assertEquals(listOf(6000L, 8000L), elapsedAt)

        elapsedAt.clear()
        // The first orientation delay starts at 20_000 and is replaced by the call at 21_000, so
        // only one fires, at 24_000, which is 3000 ms after the latest call.
        targeting.scheduleScreenOrientationDelay { elapsedAt += scheduler.currentTime }
        advanceTo(21_000)
        targeting.scheduleScreenOrientationDelay { elapsedAt += scheduler.currentTime }
        advanceTo(30_000)
        assertEquals(listOf(24_000L), elapsedAt)
    }

    @Test
    fun samplingAndOrientationValues() {
        // Success needs the sampled value to be at most the threshold, so 0.5 against 0.5 succeeds
        // and 0.6 fails. A zero or null threshold fails even for 0.0.
        assertEquals(ThresholdOutcome.SUCCESS, ThresholdOutcome.evaluate(0.5, 0.5))
        assertEquals(ThresholdOutcome.FAILURE, ThresholdOutcome.evaluate(0.6, 0.5))
        assertEquals(ThresholdOutcome.FAILURE, ThresholdOutcome.evaluate(0.0, 0.0))
        assertEquals(ThresholdOutcome.FAILURE, ThresholdOutcome.evaluate(0.0, null))
        // Only the exact lowercase value matches; "Portrait" gives null.
        assertEquals(Orientation.LANDSCAPE, Orientation.fromValue("landscape"))
        assertEquals(null, Orientation.fromValue("Portrait"))
    }
}
