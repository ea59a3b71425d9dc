/*
 * Stores the SDK's lasting state in SharedPreferences, one key per value, each saved as JSON text.
 * Every load goes through array or obj, which turn a missing key into an empty JSON container, so
 * a load before any save returns an empty collection. Every save goes through put, which writes
 * the whole value with apply. A save replaces the entire stored value, so a change means load,
 * modify, save back, as clearSeenSurvey does. If stored text is not valid JSON, the org.json
 * constructor throws when it is read.
 */
package storage

import android.content.SharedPreferences
import app.attr.Param
import com.talsano.surveys.entities.models.ActiveEventHistory
import com.talsano.surveys.infrastructure.network.mapObjects
import com.talsano.surveys.infrastructure.network.putNullable
import com.talsano.surveys.infrastructure.network.string
import com.talsano.surveys.infrastructure.network.strings
import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK's lasting local data in SharedPreferences, each value as JSON text.
 */
class LocalStore(private val prefs: SharedPreferences) {

    /**
     * Runs, in order, each step above the stored schema version (1 when none is stored), then
     * stores the highest version reached.
     */
    fun applyMigrations(steps: List<MigrationStep>) {
        // With no stored version the store counts as version 1, so only steps targeting 2 or
        // higher run in that case.
        val stored = prefs.getInt(SCHEMA_VERSION, 1)
        // Example: stored 2 and steps targeting 4, 2, 3 give pending 3 then 4; the step for 2 is
        // skipped.
        val pending = steps.filter { it.getTargetSchemaVersion() > stored }.sortedBy { it.getTargetSchemaVersion() }
        // Each step edits prefs itself. The version is written only after every step has run, so
        // if a step throws, the old version stays stored and all pending steps run again on the
        // next call.
        pending.forEach { it.migrate(prefs) }
        // With nothing pending nothing is written, so this method never lowers the stored version.
        pending.lastOrNull()?.let { prefs.edit().putInt(SCHEMA_VERSION, it.getTargetSchemaVersion()).apply() }
    }

    fun loadVersion(): String? = prefs.getString(VERSION, null)

    fun saveVersion(version: String) = prefs.edit().putString(VERSION, version).apply()

    /**
     * The key is read with getString, which throws if a stored trait has no "key". The value goes
     * through the string helper, the read-side counterpart of the putNullable used in saveTraits.
     */
    fun loadTraits(): List<Param> =
        array(TRAITS).mapObjects { Param(it.getString("key"), it.string("value")) }

    /**
     * Parses the whole list on every call; if several traits share a key, the first one wins.
     */
    fun loadTrait(key: String): Param? = loadTraits().find { it.key == key }

    fun saveTraits(traits: List<Param>) =
        put(TRAITS, JSONArray(traits.map { JSONObject().put("key", it.key).putNullable("value", it.value) }))

    /**
     * getString returns the text form of each value, so the map is always name to string.
     */
    fun loadAlreadySentAttributes(): Map<String, String> =
        obj(SENT_ATTRIBUTES).let { json -> json.keys().asSequence().associateWith { json.getString(it) } }

    /**
     * Replaces the whole stored object with one JSON member per map entry.
     */
    fun saveAlreadySentAttributes(attributes: Map<String, String>) = put(SENT_ATTRIBUTES, JSONObject(attributes))

    fun loadSeenSurveyIds(): Set<String> = array(SEEN_SURVEY_IDS).strings().toSet()

    fun saveSeenSurveyIds(ids: Set<String>) = put(SEEN_SURVEY_IDS, JSONArray(ids))

    /**
     * Load, remove, save: removing an id that is not present just writes the same set back.
     */
    fun clearSeenSurvey(surveyId: String) = saveSeenSurveyIds(loadSeenSurveyIds() - surveyId)

    fun loadFirstPresentationTimes() = loadTimes(FIRST_PRESENTATION_TIMES)

    fun saveFirstPresentationTimes(times: Map<String, Date>) = saveTimes(FIRST_PRESENTATION_TIMES, times)

    fun loadLastPresentationTimes() = loadTimes(LAST_PRESENTATION_TIMES)

    fun saveLastPresentationTimes(times: Map<String, Date>) = saveTimes(LAST_PRESENTATION_TIMES, times)

    /**
     * Every entry must hold eventName, occurrences and lastOccurrenceMs, as saveEventsHistory
     * writes them; a missing one makes its get call throw.
     */
    fun loadEventsHistory(): List<ActiveEventHistory> = array(EVENTS_HISTORY).mapObjects {
        ActiveEventHistory(it.getString("eventName"), it.getInt("occurrences"), it.getLong("lastOccurrenceMs"))
    }

    fun saveEventsHistory(history: List<ActiveEventHistory>) = put(EVENTS_HISTORY, JSONArray(history.map {
        JSONObject().put("eventName", it.eventName).put("occurrences", it.occurrences).put("lastOccurrenceMs", it.lastOccurrenceMs)
    }))

    /**
     * The visitor's id, made once and kept until clear().
     */
    fun visitorUuid(): String = prefs.getString(VISITOR_UUID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(VISITOR_UUID, it).apply() }

    /**
     * Forgets everything but the stored SDK and schema versions, which the next start checks.
     */
    fun clear() {
        // Keys are taken from prefs.all when clear is called and removed through one editor in a
        // single apply. Keeping VERSION and SCHEMA_VERSION means applyMigrations does not rerun
        // old steps after a clear.
        val editor = prefs.edit()
        (prefs.all.keys - setOf(VERSION, SCHEMA_VERSION)).forEach(editor::remove)
        editor.apply()
    }

    /**
     * Dates are kept as epoch milliseconds under their string key; for example, Date(1500) is
     * saved as 1500 and read back as Date(1500).
     */
    private fun loadTimes(key: String): Map<String, Date> =
        obj(key).let { json -> json.keys().asSequence().associateWith { Date(json.getLong(it)) } }

    private fun saveTimes(key: String, times: Map<String, Date>) =
        put(key, JSONObject(times.mapValues { it.value.time }))

    /**
     * A missing key gives an empty array rather than null, so callers never handle absence.
     */
    private fun array(key: String) = prefs.getString(key, null)?.let(::JSONArray) ?: JSONArray()

    private fun obj(key: String) = prefs.getString(key, null)?.let(::JSONObject) ?: JSONObject()

    /**
     * toString on a JSONArray or JSONObject gives compact JSON text. apply makes the value
     * readable from these prefs at once but writes it to disk later.
     */
    private fun put(key: String, value: Any) = prefs.edit().putString(key, value.toString()).apply()

    /**
     * These names are the on-disk layout; renaming one leaves existing data under the old key
     * unless a migration step moves it.
     */
    private companion object {
        const val SCHEMA_VERSION = "schemaVersion"
        const val VERSION = "version"
        const val TRAITS = "traits"
        const val SENT_ATTRIBUTES = "alreadySentAttributes"
        const val SEEN_SURVEY_IDS = "seenSurveyIds"
        const val FIRST_PRESENTATION_TIMES = "firstPresentationTimesKey"
        const val LAST_PRESENTATION_TIMES = "lastPresentationTimesKey"
        const val EVENTS_HISTORY = "eventsHistory"
        const val VISITOR_UUID = "visitorUuid"
    }
}
