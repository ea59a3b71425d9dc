/*
 * Tests that SynchronizationManager drains PersistenceManager's queues of seen events and answers
 * to the stub API only while the device reports a network. Shadowed connectivity switches between
 * online and offline, network callbacks are fired by hand, and queue contents and received bodies
 * are polled until they settle. Failures reach a collecting logger, which tells when a send has
 * failed.
 */
package storage

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.survey.tracking.PersistenceManager
import app.survey.tracking.SynchronizationManager
import app.survey.tracking.VersionProvider
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.SurveySeenEvent
import com.talsano.surveys.entities.survey.VisitorData
import com.talsano.surveys.infrastructure.network.TalsanoApi
import common.NetworkStateProvider
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import logging.Logger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubApiServer
import testing.SdkFixture.Companion.idleUntil

/**
 * Seen events and answers reach the API once the device is online; a 500 keeps an answer for a
 * later pass, other HTTP errors drop it.
 */
@RunWith(RobolectricTestRunner::class)
class SynchronizationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubApiServer(Paths.get("stubs/sample-workspace.json"))
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    private val failures = mutableListOf<Throwable>()
    private val manager = PersistenceManager(
        LocalStore(app.getSharedPreferences("local", Context.MODE_PRIVATE)),
        SynchronizationStore(app.getSharedPreferences("sync", Context.MODE_PRIVATE)),
        SurveyStore(), VersionProvider("1"), Dispatchers.Unconfined, Dispatchers.Unconfined
    )

    @After
    fun stopServer() = server.close()

    /**
     * Installs a WiFi NetworkInfo, connected or disconnected, as the active network.
     */
    private fun setOnline(online: Boolean) {
        val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)
        )
    }

    /**
     * Builds and starts the synchronizer on the shared manager; its logger is silent and collects
     * exceptions for the waits below.
     */
    private fun start() = SynchronizationManager(
        manager, TalsanoApi(server.baseUrl(), "unityLite"), NetworkStateProvider(app),
        object : Logger() {
            override fun log(message: String) {}
            override fun logException(exception: Throwable) { synchronized(failures) { failures += exception } }
        }
    ).start()

    /**
     * The visitor data carries the attribute that is remembered as sent after the answer goes out.
     */
    private fun answer(id: Long) = AnsweredSurveyPoint(id, emptyList(), "r$id", "sample", VisitorData("v", mapOf("name" to "Alex")))

    /**
     * Ids of the answers still queued.
     */
    private fun pendingAnswers() = manager.loadAnsweredPoints().currentValue()!!.map { it.surveyPointId }

    private fun sentAnswers() = server.received("/answers").map { JSONObject(it).getLong("surveyPointId") }

    @Test
    fun whatWasAddedOfflineIsSentOnceOnline() {
        setOnline(false)
        start()
        manager.addSeenEvent(SurveySeenEvent("sample", "v", 1))
        manager.addAnswer(answer(1))
        // While offline, nothing reaches either endpoint within 200 ms.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), server.received("/seen") + server.received("/answers"))
        setOnline(true)
        // Changing the shadow network info notifies no one, so the registered callbacks are told
        // the network is available.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        idleUntil { manager.loadSeenEvents().currentValue()!!.isEmpty() && pendingAnswers().isEmpty() }
        assertEquals(listOf("sample"), server.received("/seen").map { JSONObject(it).getString("surveyId") })
        assertEquals(listOf(1L), sentAnswers())
        // Attributes sent with an answer are recorded as already sent.
        assertEquals(mapOf("name" to "Alex"), manager.getAlreadySentAttributes())
    }

    @Test
    fun a500KeepsTheAnswerForALaterPassAndA4xxDropsIt() {
        setOnline(true)
        start()
        // The 500 failure leaves answer 1 queued, and the pass started by adding answer 2 sends
        // both, in order.
        server.failNext("/answers", 500)
        manager.addAnswer(answer(1))
        idleUntil { failures.isNotEmpty() }
        assertEquals(listOf(1L), pendingAnswers())
        manager.addAnswer(answer(2))
        idleUntil { pendingAnswers().isEmpty() }
        assertEquals(listOf(1L, 2L), sentAnswers())
        // The 400 failure drops answer 3 from the queue without sending it.
        server.failNext("/answers", 400)
        manager.addAnswer(answer(3))
        idleUntil { failures.size == 2 }
        assertEquals(emptyList<Long>(), pendingAnswers())
        assertEquals(listOf(1L, 2L), sentAnswers())
    }
}
