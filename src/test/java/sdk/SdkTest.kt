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
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    private fun nextSurvey(): Intent? = shadowOf(app).nextStartedActivity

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
        val survey = Talsano.surveyStore.getWorkspace()!!.surveys.single()
        assertEquals("Player feedback", survey.name)
        assertEquals(13, survey.points.size)
    }

    @Test
    fun anEventOpensItsSurveyOnlyUntilItIsSeen() {
        Talsano.invokeEvent("unknown_event")
        assertNull(nextSurvey())
        Talsano.invokeEvent("level_completed")
        Talsano.invokeEvent("level_completed")
        val intent = nextSurvey()!!
        assertEquals("sample", intent.getStringExtra(SurveyActivity.SURVEY_ID))
        assertNull("no second survey while one is on screen", nextSurvey())
        openSurvey(intent).click(R.id.talsano_close_button)
        Talsano.invokeEvent("level_completed")
        assertNull("a seen survey is not shown again", nextSurvey())
    }

    @Test
    fun aDelayedTriggerWaitsOutItsDelay() {
        Talsano.invokeEvent("boss_defeated")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(nextSurvey())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("sample", nextSurvey()!!.getStringExtra(SurveyActivity.SURVEY_ID))
    }

    @Test
    fun aScreenShowsItsSurveyAfterItsDelayUnlessLeft() {
        Talsano.enterScreen("Shop")
        Talsano.leaveScreen("Shop")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(nextSurvey())
        Talsano.enterScreen("Shop")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(nextSurvey())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("sample", nextSurvey()!!.getStringExtra(SurveyActivity.SURVEY_ID))
    }

    @Test
    fun listenersHearTheSurveyAndIntegrationsOnlyWhileEnabledAndWithoutInputFields() {
        val plain = mutableListOf<String>()
        val analytics = mutableListOf<String>()
        val disabled = mutableListOf<String>()
        Talsano.addListener(recordingListener(plain))
        Talsano.addListener(recordingListener(analytics, "analytics"))
        Talsano.addListener(recordingListener(disabled, "other"))
        val activity = showPoint(4)
        val list = activity.findViewById<RecyclerView>(R.id.talsano_recycler_view)
        list.clickItem(3)
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.talsano_comment).text = "the music"
        activity.click(R.id.talsano_submit_button)
        showPoint(1).click(R.id.talsano_close_button)
        assertEquals(listOf("displayed sample", "answered Other: the music", "completed sample", "displayed sample", "dismissed sample"), plain)
        assertEquals(listOf("displayed sample", "answered Other", "completed sample", "displayed sample", "dismissed sample"), analytics)
        assertEquals(emptyList<String>(), disabled)
    }

    @Test
    fun unknownEventPropertiesAreSuggestedToTheApi() {
        Talsano.invokeEvent("level_completed", mapOf("level" to "3", "mode" to "hard"))
        Talsano.invokeEvent("level_completed", mapOf("mode" to "easy"))
        Talsano.invokeEvent("shop_opened")
        idleUntil { server.received("/event-suggestions").size == 2 }
        assertEquals(
            setOf("""{"name":"level_completed","properties":["mode"]}""", """{"name":"shop_opened","properties":[]}"""),
            server.received("/event-suggestions").map { JSONObject(it).toString() }.toSet()
        )
    }

    @Test
    fun traitsFillPlaceholdersListenersCanBeRemovedAndResetForgetsTheVisitor() {
        Talsano.setUserTraits(listOf(Param("name", "Alex")))
        val events = mutableListOf<String>()
        val listener = recordingListener(events)
        Talsano.addListener(listener)
        Talsano.removeListener(listener)
        val activity = showPoint(1)
        assertEquals("How likely are you to recommend the game, Alex?", activity.findViewById<TextView>(R.id.talsano_survey_title).text.toString())
        activity.click(R.id.talsano_close_button)
        assertEquals(emptyList<String>(), events)
        Talsano.reset()
        idleUntil { Talsano.surveyStore.getWorkspace() != null }
        assertEquals(emptyList<Param>(), Talsano.persistenceManager.getTraits())
        Talsano.invokeEvent("level_completed")
        assertEquals("sample", nextSurvey()!!.getStringExtra(SurveyActivity.SURVEY_ID))
    }
}
