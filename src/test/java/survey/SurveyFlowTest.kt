/*
 * Two tests drive whole surveys through the survey activity from a trigger event rather than from
 * a survey id. In each, the activity is built from the intent the SDK started. The first checks
 * the window and a rotation. The second swaps in a four-point survey with a logic jump and follows
 * it forward, back and on to the end, checking titles, progress and the stored responses.
 */
package survey

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.Talsano
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.entities.survey.questions.RangeLogic
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import gg.fenvelin.ggclient.R
import model.Survey
import android.content.res.Configuration
import com.talsano.surveys.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.robolectric.Robolectric
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SdkFixture

/**
 * The display engine moving through a survey: logic jumps, back, progress, recalled answers in
 * texts, and the end with the last answers marked finished.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyFlowTest : SdkFixture() {
    private fun Activity.title() = findViewById<TextView>(R.id.talsano_survey_title).text.toString()

    private fun Activity.progress() = findViewById<ProgressBar>(R.id.talsano_progress_bar).progress

    /**
     * Rows are found by adapter position, so this assumes the row at position n carries score n,
     * as the NPS screen test shows for 9.
     */
    private fun Activity.tapScore(score: Int) =
        findViewById<RecyclerView>(R.id.talsano_recycler_view).clickItem(score, R.id.talsano_nps_item_label)

    @Test
    fun theSurveyWindowIsTranslucentAndARotationKeepsTheSurveyOnScreen() {
        Talsano.invokeEvent("level_completed")
        // The event makes the SDK start the survey activity itself, and nextStartedActivity takes
        // that intent so Robolectric can build the same activity.
        val controller = Robolectric.buildActivity(SurveyActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller.get()
        assertTrue(activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false))
        // ActivityController recreates an activity on a configuration change unless it handles
        // that change itself, so assertSame holds only if the survey activity keeps the rotation.
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        idle()
        assertSame(activity, controller.get())
        assertEquals("How likely are you to recommend the game, friend?", activity.title())
    }

    @Test
    fun logicJumpsBackAndTheLastPointEndTheSurvey() {
        val workspace = loaded
        val sample = workspace.surveys.single()
        val nps = sample.points[0] as SurveyNpsSurveyPoint
        // Scores 0 to 6 skip the numerical point and go on to the multiple-choice point.
        val jumping = SurveyNpsSurveyPoint(nps.id, nps.title, null, SurveyNpsPointSettings(null, null, null, listOf(RangeLogic(0, 6, 4))))
        // With these four points the expected progress values 25 and 75 are one and three quarters
        // of the way through.
        val points = listOf(jumping, sample.points[1], sample.points[3], sample.points[12])
        val survey = Survey(sample.id, sample.name, points, sample.theme, sample.settings, sample.triggers, sample.screens)
        Talsano.surveyStore.setWorkspace(Workspace(listOf(survey), workspace.integrations, null, emptyList(), false))
        Talsano.invokeEvent("level_completed")
        val activity = openSurvey(shadowOf(app).nextStartedActivity)
        assertEquals(25, activity.progress())

        // Score 4 is inside the 0 to 6 range, so the numerical point is skipped and the third
        // point is shown.
        activity.tapScore(4)
        assertEquals("What do you enjoy most?", activity.title())
        assertEquals(75, activity.progress())

        activity.click(R.id.talsano_back_button)
        // After going back, 9 is outside the range, so the next point in order follows. The
        // earlier 4 leaves no second response, since single() on point 1 below expects exactly
        // one.
        activity.tapScore(9)
        assertEquals("How hard was the last level?", activity.title())

        activity.findViewById<RecyclerView>(R.id.talsano_micro_numerical_recycler).clickItem(2, R.id.talsano_micro_numerical_item_text)
        activity.findViewById<RecyclerView>(R.id.talsano_recycler_view).clickItem(0)
        activity.click(R.id.talsano_submit_button)
        // The closing text recalls the latest score, 9, not the first-tapped 4.
        assertEquals("Thank you, friend! You gave us 9.", activity.title())

        activity.click(R.id.talsano_submit_button)
        assertTrue(activity.isFinishing)
        // Only the closing point's response is marked finished; those of points 1 and 4 leave it
        // null.
        assertEquals(listOf(null, null, true), listOf(1L, 4L, 13L).map { submitted(it)!!.single().finished })
    }
}
