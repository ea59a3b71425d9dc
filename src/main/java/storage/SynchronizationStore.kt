/*
 * Holds the survey-seen events and answers still to be sent to the API. Each list is stored as one
 * JSON array string under its own SharedPreferences key and converted with the network mappers. A
 * load gives an empty list when nothing is stored; a save replaces the whole list, so adding means
 * load, append, save.
 */
package storage

import android.content.SharedPreferences
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.SurveySeenEvent
import com.talsano.surveys.infrastructure.network.mapObjects
import com.talsano.surveys.infrastructure.network.parseAnsweredPoint
import com.talsano.surveys.infrastructure.network.parseSeenEvent
import com.talsano.surveys.infrastructure.network.toJson
import org.json.JSONArray

/**
 * What waits to be sent to the API, in SharedPreferences as JSON text.
 */
class SynchronizationStore(private val prefs: SharedPreferences) {
    fun loadSurveySeenEventsToSend(): List<SurveySeenEvent> = load(SEEN_EVENTS).mapObjects(::parseSeenEvent)

    fun saveSurveySeenEventsToSend(events: List<SurveySeenEvent>) = save(SEEN_EVENTS, JSONArray(events.map { it.toJson() }))

    fun loadAnswersToSend(): List<AnsweredSurveyPoint> = load(ANSWERS).mapObjects(::parseAnsweredPoint)

    fun saveAnswersToSend(answers: List<AnsweredSurveyPoint>) = save(ANSWERS, JSONArray(answers.map { it.toJson() }))

    /**
     * Clears every key in these prefs, not only the two lists here.
     */
    fun clear() = prefs.edit().clear().apply()

    private fun load(key: String) = prefs.getString(key, null)?.let(::JSONArray) ?: JSONArray()

    private fun save(key: String, value: JSONArray) = prefs.edit().putString(key, value.toString()).apply()

    private companion object {
        const val SEEN_EVENTS = "seenEventsToSend"
        const val ANSWERS = "answersToSend"
    }
}
