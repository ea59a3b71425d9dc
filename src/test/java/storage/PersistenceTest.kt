/*
 * Tests the rules PersistenceManager keeps over SharedPreferences. Each test builds managers on
 * the same named files, so a new manager reads what an earlier one wrote, as on a restart, and its
 * version argument plays the app version stored for the reset check.
 */
package storage

import android.content.Context
import app.attr.Param
import app.survey.tracking.PersistenceManager
import app.survey.tracking.VersionProvider
import app.targeting.delay.ActiveEvent
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import java.util.Date
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules of the local data: trait merging, the version reset, the migration, presentation
 * times and the event history.
 */
@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    /**
     * Same file names in every call, so separate managers share storage.
     */
    private fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun manager(version: String = "1") = PersistenceManager(
        LocalStore(prefs("local")), SynchronizationStore(prefs("sync")), SurveyStore(), VersionProvider(version),
        Dispatchers.Unconfined, Dispatchers.Unconfined
    )

    @Test
    fun traitsReplaceInPlaceAppendAndDropNullValues() {
        val manager = manager()
        manager.updateTraits(listOf(Param("a", "1"), Param("b", "2")))
        // "b" is replaced in its place and stringified, "c" is appended, and a null value removes
        // "a".
        manager.updateTraits(listOf(Param("b", 3), Param("c", true), Param("a", null as String?)))
        assertEquals(listOf(Param("b", "3"), Param("c", "true")), manager.getTraits())
        // A fresh manager reads the merged traits back from storage.
        assertEquals(listOf(Param("b", "3"), Param("c", "true")), manager(version = "1").getTraitsState().currentValue())
    }

    @Test
    fun aNewVersionDropsPendingDataButKeepsTheVisitorsOwnAndAResetKeepsTheVersion() {
        manager("1").apply {
            addAnswer(AnsweredSurveyPoint(1, emptyList(), "r", "s", null))
            updateTraits(listOf(Param("a", "1")))
        }
        assertEquals(1, manager("1").loadAnsweredPoints().currentValue()!!.size)
        // Version 2 drops the queued answers but keeps the visitor's traits and stores the new
        // version.
        val upgraded = manager("2")
        assertEquals(emptyList<AnsweredSurveyPoint>(), upgraded.loadAnsweredPoints().currentValue())
        assertEquals(listOf(Param("a", "1")), upgraded.getTraits())
        assertEquals("2", upgraded.getStoredVersion())
        // After a reset, a new manager on the same version keeps the answer queued afterwards, so
        // reset does not clear the stored version and bring on another drop.
        upgraded.reset()
        upgraded.addAnswer(AnsweredSurveyPoint(2, emptyList(), "r", "s", null))
        assertEquals("data queued after a reset is kept", 1, manager("2").loadAnsweredPoints().currentValue()!!.size)
    }

    @Test
    fun theMigrationRunsOnceAndPresentationKeepsTheFirstTime() {
        // Legacy single-map key, which the first manager migrates into first presentation times.
        prefs("local").edit().putString("lastPresentationTimesKey", """{"s":1000}""").apply()
        val manager = manager()
        assertEquals(mapOf("s" to Date(1000)), manager.getFirstPresentationTimes())
        // Showing "s" again keeps its first time at 1000 and moves its last time to 5000.
        manager.markSurveyShown("s", Date(5000))
        manager.markSurveyShown("t", Date(6000))
        // Building a second manager must not migrate the legacy key again and overwrite the first
        // times.
        manager()
        assertEquals(mapOf("s" to Date(1000), "t" to Date(6000)), manager.getFirstPresentationTimes())
        assertEquals(mapOf("s" to Date(5000), "t" to Date(6000)), manager.getLastPresentationTimes())
        assertEquals(setOf("s", "t"), manager.getSeenSurveyIds())
        manager.clearSeenSurvey("s")
        assertEquals(false, manager.hasSeenSurvey("s"))
    }

    @Test
    fun theEventHistoryKeepsOneEntryPerEvent() {
        val manager = manager()
        // Two occurrences of "e" give a count of 2 with the later time 200; "f" keeps its own
        // single entry.
        manager.addActiveEvent(ActiveEvent("e", emptyMap(), 100, null))
        manager.addActiveEvent(ActiveEvent("f", emptyMap(), 150, null))
        manager.addActiveEvent(ActiveEvent("e", emptyMap(), 200, null))
        val history = manager.findEventHistory("e")!!
        assertEquals(2 to 200L, history.occurrences to history.lastOccurrenceMs)
        assertEquals(1, manager.findEventHistory("f")!!.occurrences)
    }
}
