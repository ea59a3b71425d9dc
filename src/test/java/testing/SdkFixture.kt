/*
 * Before each test, the SDK is started against a StubApiServer on loopback. The fixture then
 * waits, running the main looper, until a workspace is stored, and keeps it as loaded. Tests
 * replace the stored workspace with a cut-down survey and open the survey activity through
 * Robolectric. They drive views with helpers that drain the main looper after every click and read
 * back the responses stored per point. The server is closed after each test.
 */
package testing

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.Talsano
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import java.nio.file.Paths
import model.Survey
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubApiServer

/**
 * The SDK started as the app starts it, against the stub API server serving the sample workspace.
 */
abstract class SdkFixture {
    lateinit var server: StubApiServer
    lateinit var loaded: Workspace
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startSdk() {
        // A relative path, resolved against the working directory of the test run.
        server = StubApiServer(Paths.get("stubs/sample-workspace.json"))
        Talsano.init(app, server.baseUrl())
        idleUntil { Talsano.surveyStore.getWorkspace() != null }
        // Kept apart from the store, so showPoint can cut the full sample again after the stored
        // workspace was replaced.
        loaded = Talsano.surveyStore.getWorkspace()!!
    }

    @After
    fun stopServer() = server.close()

    /**
     * Shows the sample survey cut down to the given points, in that order, in the survey activity.
     */
    fun showPoint(vararg pointIds: Long): SurveyActivity {
        val workspace = loaded
        val sample = workspace.surveys.single()
        val survey = Survey(
            sample.id, sample.name, pointIds.map { id -> sample.points.single { it.id == id } }, sample.theme, sample.settings,
            sample.triggers, sample.screens
        )
        Talsano.surveyStore.setWorkspace(
            Workspace(listOf(survey), workspace.integrations, workspace.panelAnswerUrlTemplate, workspace.eventSuggestions, workspace.eventSuggestionsEnabled)
        )
        // Opened by survey id directly, with no trigger event.
        return openSurvey(Intent(app, SurveyActivity::class.java).putExtra(SurveyActivity.SURVEY_ID, survey.id))
    }

    fun openSurvey(intent: Intent): SurveyActivity =
        Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get().also { idle() }

    /**
     * The answers stored for a point once it was submitted.
     */
    fun submitted(pointId: Long): List<SurveyAnswer>? = Talsano.persistenceManager.getAnswerById(pointId)?.responses

    fun SurveyActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Running the looper after the click finishes work the click posted before the test
        // asserts anything.
        idle()
    }

    fun RecyclerView.clickItem(position: Int, id: Int? = null) {
        // A holder exists only for laid-out rows, so an off-screen position gives null and fails
        // here.
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) item else item.findViewById(id)).performClick()
        idle()
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * Runs the main looper until the condition holds, for at most ten seconds.
         */
        fun idleUntil(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                idle()
                // The condition is checked before the deadline, so one that holds on the last pass
                // still succeeds.
                if (condition()) return
                check(System.currentTimeMillis() < end) { "Condition not met in time" }
                // Real time has to pass for work on other threads, such as the server's, between
                // looper runs.
                Thread.sleep(10)
            }
        }
    }
}
