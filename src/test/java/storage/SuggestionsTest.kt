/*
 * Tests that EventSuggestionsRepository sends, through SuggestionsApi, only event names and
 * property keys that are neither in the workspace suggestions nor already sent. A stub server
 * records the request bodies, and the logger collects exceptions to show an HTTP failure, after
 * which nothing more is sent until clear() and a new update.
 */
package storage

import app.targeting.delay.ActiveEvent
import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.SuggestionsApi
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import logging.Logger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubApiServer
import testing.SdkFixture.Companion.idleUntil

/**
 * Only names and keys the workspace and earlier sends lack are suggested; an HTTP error stops
 * suggestions until clear().
 */
@RunWith(RobolectricTestRunner::class)
class SuggestionsTest {
    /**
     * Serves the sample workspace file and records request bodies by path.
     */
    private val server = StubApiServer(Paths.get("stubs/sample-workspace.json"))
    private val failures = mutableListOf<Throwable>()
    private val repository = EventSuggestionsRepository(
        SuggestionsApi(server.baseUrl(), "unityLite"),
        object : Logger() {
            // Synchronized, since exceptions arrive from IO threads while the test thread reads
            // the list.
            override fun logException(exception: Throwable) { synchronized(failures) { failures += exception } }
        },
        Dispatchers.IO
    )
    /**
     * The workspace already suggests "known" with key "a".
     */
    private val workspace = Workspace(emptyList(), emptyList(), null, listOf(EventSuggestion("known", listOf("a"))), true)

    @After
    fun stopServer() = server.close()

    private fun invoke(name: String, vararg keys: String) =
        repository.onActiveEvent(ActiveEvent(name, keys.associateWith { "v" }, 0, null))

    /**
     * Each request as its name followed by its JSON array of property keys, such as known["b"].
     */
    private fun sent() = server.received("/event-suggestions").map {
        JSONObject(it).let { json -> json.getString("name") + json.getJSONArray("properties") }
    }

    @Test
    fun onlyMissingNamesAndKeysAreSentAndAnErrorSuspendsUntilClear() {
        invoke("known", "a")
        // Events before update() send nothing.
        invoke("disabled")
        repository.update(workspace)
        invoke("known", "a", "b")
        // "known" sends only "b", then only "c", since "b" was already sent, and the repeated
        // "new" with "x" is sent once.
        invoke("known", "b", "c")
        invoke("new", "x")
        invoke("new", "x")
        idleUntil { sent().size == 3 }
        assertEquals(setOf("known[\"b\"]", "known[\"c\"]", "new[\"x\"]"), sent().toSet())

        server.failNext("/event-suggestions", 400)
        invoke("failing")
        idleUntil { failures.isNotEmpty() }
        // After the 400 failure, a new event is not sent.
        invoke("after")
        Thread.sleep(200)
        assertEquals(3, sent().size)

        repository.clear()
        repository.update(workspace)
        invoke("after")
        idleUntil { sent().size == 4 }
        // After clear() and update(), "after" is sent again with an empty key list.
        assertEquals("after[]", sent().last())
    }
}
