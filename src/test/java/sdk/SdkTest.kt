/*
 * Runs the SDK's public static calls end to end, as the game makes them, on SdkFixture against the
 * stub API server. A survey opening is seen as the next activity Robolectric recorded as started.
 * Delayed triggers fire by idling the main looper's clock. Listener tests compare short event
 * strings recorded in order.
 */
package sdk

import android.content.Intent
import app.attr.Param
import app.survey.tracking.IntegrationListener
import app.survey.tracking.QuestionAnsweredEvent
import app.survey.tracking.SurveyListener
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.Talsano
import gg.fenvelin.ggclient.R
import java.time.Duration
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowSystemClock
import com.talsano.surveys.entities.survey.Workspace
import model.Survey
import model.SurveySettings
import model.Trigger
import model.TriggerSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.SdkFixture

/**
 * The SDK's public calls as the game makes them, against the stub API server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["timing"])
class SdkTest : SdkFixture() {
    /**
     * Takes the next started intent off Robolectric's queue, so each call consumes one, and null
     * means nothing new started since the last check.
     */
    private fun nextSurvey(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * With a provider the recorder is an IntegrationListener under that provider name; without
     * one, a plain SurveyListener forwards to the same recorder, so both kinds log identical
     * strings.
     */
    private fun recordingListener(events: MutableList<String>, provider: String? = null): SurveyListener {
        val record = object : IntegrationListener() {
            override val provider = provider.orEmpty()
            override fun onDisplayed(surveyId: String) { events += "displayed $surveyId" }
            override fun onAnswerEvent(event: QuestionAnsweredEvent) { events += "answered ${event.answer.value}" }
            override fun onCompleted(surveyId: String) { events += "completed $surveyId" }
            override fun onDismissed(surveyId: String) { events += "dismissed $surveyId" }
        }
        if (provider != null) return record
        return object : SurveyListener() {
            override fun onDisplayed(surveyId: String) = record.onDisplayed(surveyId)
            override fun onAnswerEvent(event: QuestionAnsweredEvent) = record.onAnswerEvent(event)
            override fun onCompleted(surveyId: String) = record.onCompleted(surveyId)
            override fun onDismissed(surveyId: String) = record.onDismissed(surveyId)
        }
    }

    @Test
    fun initLoadsTheWorkspaceFromTheApi() {
        // The fixture has already loaded the workspace, which holds one survey of 13 points.
        val survey = Talsano.surveyStore.getWorkspace()!!.surveys.single()
        assertEquals("Player feedback", survey.name)
        assertEquals(13, survey.points.size)
    }

    @Test
    fun anEventOpensItsSurveyOnlyUntilItIsSeen() {
        // An event with no trigger starts nothing.
        Talsano.invokeEvent("unknown_event")
        assertNull(nextSurvey())
        // The game's scripts call through JNI, which finds only the methods Java sees.
        Talsano::class.java.getMethod("invokeEvent", String::class.java).invoke(null, "level_completed")
        // Two invocations in a row, first by reflection and then directly, yield one intent,
        // because a second survey is not started while one is on screen.
        Talsano.invokeEvent("level_completed")
        val intent = nextSurvey()!!
        assertEquals("sample", intent.getStringExtra(SurveyActivity.SURVEY_ID))
        assertNull("no second survey while one is on screen", nextSurvey())
        // Closing marks the survey seen, so the same trigger no longer opens it.
        openSurvey(intent).click(R.id.talsano_close_button)
        Talsano.invokeEvent("level_completed")
        assertNull("a seen survey is not shown again", nextSurvey())
    }

    @Test
    fun aDelayedTriggerWaitsOutItsDelayAlsoRightAfterASurveyEnded() {
        // A survey has just ended, and its seen mark is cleared so that only the delay decides.
        showPoint(1).click(R.id.talsano_close_button)
        Talsano.persistenceManager.clearSeenSurvey("sample")
        Talsano.invokeEvent("boss_defeated")
        Thread.sleep(300) // time for a workspace load, if the end started one, to return
        // Nothing after 2900 ms but a survey by 3100 ms, so the full delay is kept even right
        // after a survey ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(nextSurvey())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("sample", nextSurvey()!!.getStringExtra(SurveyActivity.SURVEY_ID))
    }

    @Test
    fun aScreenShowsItsSurveyAfterItsDelayUnlessLeft() {
        Talsano.enterScreen("Shop")
        // Leaving the screen cancels its pending delay, so nothing starts within 3 s.
        Talsano.leaveScreen("Shop")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(nextSurvey())
        Talsano.enterScreen("Shop")
        // On the second entry the survey starts between 1900 and 2100 ms after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(nextSurvey())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("sample", nextSurvey()!!.getStringExtra(SurveyActivity.SURVEY_ID))
    }

    @Test
    fun aScreenEnteredBeforeTheWorkspaceArrivesShowsItsSurveyOnArrival() {
        // Reset drops the workspace, so the screen is entered before a new one arrives.
        Talsano.reset()
        Talsano.enterScreen("Shop")
        // The system clock passes the screen delay while the load is still running, so the survey
        // must start when the workspace arrives, with no further idling.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        idleUntil { Talsano.surveyStore.getWorkspace() != null }
        assertEquals("sample", nextSurvey()!!.getStringExtra(SurveyActivity.SURVEY_ID))
    }

    @Test
    fun theThresholdIsThePercentOfVisitorsSampledIn() {
        val sample = loaded.surveys.single()
        val surveys = (1..20).map {
            // Twenty copies of the sample, each with its own event; per the assertion message, 1.0
            // is a sampling threshold of one percent.
            Survey("s$it", sample.name, sample.points, sample.theme, SurveySettings(true, 1.0, null, null), listOf(Trigger("e$it", TriggerSettings(null))), null)
        }
        Talsano.surveyStore.setWorkspace(Workspace(surveys, loaded.integrations, null, emptyList(), false))
        // Marking the store inactive after each check keeps an opened survey from blocking the
        // next event. The bound of fewer than 10 in 20 is loose so that random sampling does not
        // make the test flaky.
        val shown = surveys.count { Talsano.invokeEvent(it.triggers.single().name); (nextSurvey() != null).also { Talsano.surveyStore.setActive(false) } }
        assertTrue("$shown of 20 surveys sampling 1% shown", shown < 10)
    }

    @Test
    fun listenersHearTheSurveyAndIntegrationsOnlyWhileEnabledAndWithoutInputFields() {
        val plain = mutableListOf<String>()
        val analytics = mutableListOf<String>()
        val disabled = mutableListOf<String>()
        Talsano.addListener(recordingListener(plain))
        Talsano.addListener(recordingListener(analytics, "analytics"))
        // The expectations require that the workspace enables the "analytics" integration and not
        // "other".
        Talsano.addListener(recordingListener(disabled, "other"))
        val activity = showPoint(4)
        val list = activity.findViewById<RecyclerView>(R.id.talsano_recycler_view)
        // Item 3 is the choice whose comment field takes typed text.
        list.clickItem(3)
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.talsano_comment).text = "the music"
        activity.click(R.id.talsano_submit_button)
        showPoint(1).click(R.id.talsano_close_button)
        // Only the plain listener gets the typed comment; the integration gets the choice label
        // alone.
        assertEquals(listOf("displayed sample", "answered Other: the music", "completed sample", "displayed sample", "dismissed sample"), plain)
        assertEquals(listOf("displayed sample", "answered Other", "completed sample", "displayed sample", "dismissed sample"), analytics)
        assertEquals(emptyList<String>(), disabled)
    }

    @Test
    fun traitsFillPlaceholdersListenersCanBeRemovedAndResetForgetsTheVisitor() {
        Talsano.setUserTraits(listOf(Param("name", "Alex")))
        val events = mutableListOf<String>()
        val listener = recordingListener(events)
        Talsano.addListener(listener)
        Talsano.removeListener(listener)
        val activity = showPoint(1)
        // The title placeholder is filled from the name trait set above.
        assertEquals("How likely are you to recommend the game, Alex?", activity.findViewById<TextView>(R.id.talsano_survey_title).text.toString())
        activity.click(R.id.talsano_close_button)
        assertEquals(emptyList<String>(), events)
        Talsano.invokeEvent("boss_defeated")
        // The delayed survey was already seen when its delay ended, so it shows nothing. Reset
        // then forgets seen surveys, yet the earlier event must not come back, while a fresh event
        // opens the survey again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Talsano.reset()
        idleUntil { Talsano.surveyStore.getWorkspace() != null }
        assertNull("an event from before the reset shows nothing", nextSurvey())
        assertEquals(emptyList<Param>(), Talsano.persistenceManager.getTraits())
        Talsano.invokeEvent("level_completed")
        assertEquals("sample", nextSurvey()!!.getStringExtra(SurveyActivity.SURVEY_ID))
    }
}
