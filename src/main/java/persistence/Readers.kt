/*
 * Read-only interfaces over stored data: which surveys were seen with maps of their first and last
 * presentation times, a snapshot of trait params, and event history looked up by event name.
 */
package persistence

import app.attr.Param
import com.talsano.surveys.entities.models.ActiveEventHistory
import java.util.Date

/**
 * Which surveys were seen, and when each was first and last presented.
 */
interface SeenEventsReader {
    fun getFirstPresentationTimes(): Map<String, Date>
    fun getLastPresentationTimes(): Map<String, Date>
    fun getSeenSurveyIds(): Set<String>
}

interface TraitsReader {
    fun getTraitsSnapshot(): List<Param>
}

interface PersistenceReader {
    fun findEventHistory(eventName: String): ActiveEventHistory?
}
