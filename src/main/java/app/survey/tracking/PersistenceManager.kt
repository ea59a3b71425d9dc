/*
 * Keeps the survey SDK's local data in three stores and mirrors four of them (workspace, traits,
 * pending seen events, pending answers) into observable states. The constructor runs migrations
 * and clears synchronization data on a version mismatch. It then loads the four states on the IO
 * dispatcher and sets each one on the main dispatcher only if it is still empty. Mutating methods
 * read the store, change the data, write it back and then post the result to the matching state.
 * Pending answers and seen events are appended by the add methods and removed by the save methods.
 */
package app.survey.tracking

import app.attr.Param
import app.targeting.delay.ActiveEvent
import com.talsano.surveys.entities.models.ActiveEventHistory
import com.talsano.surveys.entities.models.updatedWithNewOccurrence
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.SurveySeenEvent
import com.talsano.surveys.entities.survey.Workspace
import java.util.Date
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import persistence.PersistenceReader
import persistence.SeenEventsReader
import persistence.TraitsReader
import listeners.PersistenceListener
import attributes.AttributeMapper
import storage.LocalStore
import storage.copyTimesMigration
import storage.SurveyStore
import storage.SynchronizationStore
import observable.AsyncValue
import observable.MutableState

/**
 * Local data aggregator
 * (workspace, answers, presentation records, pending answers, traits, pending events)
 */
class PersistenceManager(
    private val store: LocalStore,
    private val synchronizationStore: SynchronizationStore,
    private val sessionStore: SurveyStore,
    versionProvider: VersionProvider,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : SurveyStorage, SeenEventsReader, TraitsReader, PersistenceReader, PersistenceListener {

    /**
     * These states start empty. The initial load fills them only through setIfAbsent, while the
     * mutating methods post to them directly.
     */
    private val workspaceState = MutableState<Workspace>()
    private val traitsState = MutableState<List<Param>>()
    private val seenEventsState = MutableState<List<SurveySeenEvent>>()
    private val answersState = MutableState<List<AnsweredSurveyPoint>>()

    /**
     * In the code shown, this scope runs only the initial loads started in init.
     */
    private val scope = CoroutineScope(ioDispatcher)

    init {
        // Migrations run before the version check and before any load, so every load reads data
        // that has already been migrated.
        store.applyMigrations(listOf(copyTimesMigration))
        // Clear pending synchronization data when the stored version doesn't match
        if (!versionProvider.isCurrentVersion(store.loadVersion())) {
            // This clear happens before the loads are launched, so the seen-events and answers
            // states start from the cleared lists.
            synchronizationStore.clear()
            store.saveVersion(versionProvider.currentVersion())
        }

        // The four loads run concurrently, and the order in which they finish is not fixed.
        launchStateLoad(workspaceState) { sessionStore.getWorkspace() }
        launchStateLoad(traitsState) { store.loadTraits() }
        launchStateLoad(seenEventsState) { synchronizationStore.loadSurveySeenEventsToSend() }
        launchStateLoad(answersState) { synchronizationStore.loadAnswersToSend() }
    }

    /**
     * Starts storage loading in the background and sets the state value in main thread
     * @param state - observable state to set value to
     * @param callable - method to search for stored value
     */
    private fun <T> launchStateLoad(
        state: MutableState<T>,
        callable: Callable<T>
    ) {
        scope.launch {
            // The callable runs on the IO dispatcher, which keeps the storage read off the main
            // thread.
            val value = callable.call()
            withContext(mainDispatcher) {
                // If a mutator has already posted a value before this load finishes, the loaded
                // value is dropped, so the newer in-memory write wins.
                state.setIfAbsent(value)
            }
        }
    }

    /**
     * Sets the value if the value is null
     * */
    private fun <T> MutableState<T>.setIfAbsent(value: T) {
        if (currentValue() == null) {
            post(value)
        }
    }

    fun getAlreadySentAttributes(): Map<String, String> = store.loadAlreadySentAttributes()

    fun getTraits(): List<Param> = store.loadTraits()

    fun getStoredVersion(): String? = this.store.loadVersion()

    fun getTraitsState(): AsyncValue<List<Param>> = traitsState

    fun getWorkspaceState(): AsyncValue<Workspace> = workspaceState

    fun addAnswer(answeredPoint: AnsweredSurveyPoint) {
        // Nothing checks for duplicates here, so adding the same answer twice queues it twice.
        val answersToSend = synchronizationStore.loadAnswersToSend() + answeredPoint
        sessionStore.addAnsweredPoint(answeredPoint)
        synchronizationStore.saveAnswersToSend(answersToSend)
        // This posts the same list that was just saved, so observers see exactly what the store
        // holds.
        answersState.post(answersToSend)
    }

    private fun addSeenSurveyId(surveyId: String) {
        // The stored set is copied into a HashSet before it is changed. The early return skips the
        // write when the id is already present.
        val seenIds = HashSet(this.store.loadSeenSurveyIds())
        if (seenIds.contains(surveyId)) {
            return
        }
        seenIds.add(surveyId)
        this.store.saveSeenSurveyIds(seenIds)
    }

    fun markSurveyShown(
        surveyId: String,
        presentationTime: Date
    ) {
        // The first presentation time is written only once per survey, while the last one is
        // overwritten on every call. For example, showing a survey at t1 and then at t2 leaves
        // first = t1 and last = t2.
        addSeenSurveyId(surveyId)
        putFirstPresentationTime(surveyId, presentationTime)
        putLastPresentationTime(surveyId, presentationTime)
    }

    private fun putFirstPresentationTime(surveyId: String, presentationTime: Date) {
        val timeMap = HashMap<String, Date>(this.store.loadFirstPresentationTimes())
        if (timeMap.containsKey(surveyId)) {
            return
        }
        timeMap[surveyId] = presentationTime
        this.store.saveFirstPresentationTimes(timeMap)
    }

    private fun putLastPresentationTime(surveyId: String, presentationTime: Date) {
        val timeMap = HashMap<String, Date>(this.store.loadLastPresentationTimes())
        timeMap[surveyId] = presentationTime
        this.store.saveLastPresentationTimes(timeMap)
    }

    override fun getFirstPresentationTimes(): Map<String, Date> = this.store.loadFirstPresentationTimes()

    override fun getLastPresentationTimes(): Map<String, Date> = this.store.loadLastPresentationTimes()

    override fun getSeenSurveyIds(): Set<String> = this.store.loadSeenSurveyIds()

    override fun addActiveEvent(activeEvent: ActiveEvent) {
        val currentSeenActiveEvents = this.store.loadEventsHistory().toMutableList()
        // takeIf turns indexOfFirst's -1 into null. An existing entry with the same name is
        // replaced in place with the new occurrence time; otherwise a new history entry is
        // appended.
        val index = currentSeenActiveEvents
            .indexOfFirst { it.eventName == activeEvent.name }
            .takeIf { it != -1 }
        if (index != null) {
            val oldEvent = currentSeenActiveEvents[index]
            currentSeenActiveEvents[index] =
                oldEvent.updatedWithNewOccurrence(activeEvent.invokeTimeMs)
        } else {
            currentSeenActiveEvents.add(ActiveEventHistory.fromActiveEvent(activeEvent))
        }
        // The whole history list is rewritten on every call.
        this.store.saveEventsHistory(currentSeenActiveEvents)
    }

    override fun saveProperties(lastSentAttributes: Map<String, String>) {
        // New values override stored ones for the same key. For example, stored {a=1, b=2} plus
        // {b=3} gives {a=1, b=3}, which is then normalized before saving.
        val newAttributes = HashMap(store.loadAlreadySentAttributes())
        newAttributes.putAll(lastSentAttributes)
        val correctedAttributes = AttributeMapper.normalize(newAttributes)
        store.saveAlreadySentAttributes(correctedAttributes)
    }

    override fun loadSeenEvents(): AsyncValue<List<SurveySeenEvent>> = seenEventsState

    override fun loadAnsweredPoints(): AsyncValue<List<AnsweredSurveyPoint>> = answersState

    fun addSeenEvent(seenEvent: SurveySeenEvent) {
        val eventsToSend = synchronizationStore.loadSurveySeenEventsToSend() + seenEvent
        synchronizationStore.saveSurveySeenEventsToSend(eventsToSend)
        // Unlike addAnswer, this method posts the list re-read from the store rather than the list
        // it computed.
        seenEventsState.post(synchronizationStore.loadSurveySeenEventsToSend())
    }

    override fun getTraitsSnapshot(): List<Param> = getTraits()

    override fun findEventHistory(eventName: String): ActiveEventHistory? = store.loadEventsHistory().find {
        it.eventName == eventName
    }

    override fun saveSeenEvent(seenEvent: SurveySeenEvent) {
        // List minus removes only the first element equal to seenEvent. If no element matches, the
        // unchanged list is still saved and posted.
        val eventsToSend = synchronizationStore.loadSurveySeenEventsToSend() - seenEvent
        synchronizationStore.saveSurveySeenEventsToSend(eventsToSend)
        seenEventsState.post(synchronizationStore.loadSurveySeenEventsToSend())
    }

    override fun saveAnsweredPoint(answeredPoint: AnsweredSurveyPoint) {
        // This removes the first matching answer. If none matches, the same list is saved and
        // posted again.
        val answersToSend = synchronizationStore.loadAnswersToSend() - answeredPoint
        synchronizationStore.saveAnswersToSend(answersToSend)
        answersState.post(answersToSend)
    }

    /**
     * Merges new traits into the stored ones and drops traits without a value
     * @param newTraits new list of traits
     */
    fun updateTraits(newTraits: List<Param>) {
        val oldTraits = store.loadTraits()
        // The filter runs after the merge, so a new trait with a null value deletes the stored
        // trait with that key. For example, old [a=1, b=2] and new [b=null, c=3] merge to [a=1,
        // b=null, c=3], which becomes [a=1, c=3].
        val updatedTraits = mergeTraits(oldTraits, newTraits)
            .filterNot { it.isValueNull() }
        store.saveTraits(updatedTraits)

        traitsState.post(updatedTraits)
    }

    /**
     * Replaces params with same keys, keeps other params as they are
     */
    private fun mergeTraits(oldParams: List<Param>, newParams: List<Param>): List<Param> {
        // Only the first old param with a matching key is replaced. The listIterator's remove
        // followed by add puts the new param at the same position, and params with keys not found
        // are appended at the end. If newParams repeats a key, the later entry replaces the
        // earlier one.
        val mutableParams = oldParams.toMutableList()
        newParams.forEach { new ->
            var wasReplaced = false
            val iterator = mutableParams.listIterator()
            while (iterator.hasNext()) {
                val old = iterator.next()
                if (old.key == new.key) {
                    iterator.remove()
                    iterator.add(new)
                    wasReplaced = true
                    break
                }
            }
            if (!wasReplaced) {
                mutableParams.add(new)
            }
        }
        return mutableParams
    }

    fun clearSeenSurvey(seenSurvey: String) = this.store.clearSeenSurvey(seenSurvey)

    fun setWorkspace(workspace: Workspace) {
        sessionStore.setWorkspace(workspace)
        workspaceState.post(workspace)
    }

    fun reset() {
        // All three stores are cleared before the states are re-read, so each state gets whatever
        // its store returns after clearing instead of being left with stale data.
        store.clear()
        synchronizationStore.clear()
        sessionStore.clear()
        workspaceState.post(sessionStore.getWorkspace())
        traitsState.post(store.loadTraits())
        seenEventsState.post(synchronizationStore.loadSurveySeenEventsToSend())
        answersState.post(synchronizationStore.loadAnswersToSend())
    }

    fun getAnswerById(answerID: Long): AnsweredSurveyPoint? {
        return sessionStore.getAnsweredPoint(answerID)
    }

    fun getWorkspace(): Workspace? {
        return sessionStore.getWorkspace()
    }

    fun getTrait(attribute: String): Param? {
        return store.loadTrait(attribute)
    }

    fun hasSeenSurvey(surveyId: String): Boolean {
        return store.loadSeenSurveyIds().contains(surveyId)
    }
}
