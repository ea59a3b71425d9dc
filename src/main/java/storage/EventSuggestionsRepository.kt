/*
 * Turns each active event into a suggestion that holds only an event name or properties not yet
 * known from the workspace or from earlier suggestions. It sends the suggestion to the suggestions
 * API in a background coroutine and records it as pending. Events are dropped until update
 * receives a workspace with suggestions enabled. An HTTP error sets suspended, which stops all
 * later sends until clear resets the state and cancels requests still in flight.
 */
package storage

import contracts.SuggestionsContract
import app.targeting.delay.ActiveEvent
import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.entities.models.withMergedPropertiesFrom
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.SuggestionsApi
import com.talsano.surveys.infrastructure.network.toRequestBody
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import logging.Logger

class EventSuggestionsRepository(
    private val suggestionsApi: SuggestionsApi,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : SuggestionsContract {
    /**
     * Volatile because the background send coroutine writes it while onActiveEvent reads it on the
     * caller's thread.
     */
    @Volatile
    private var suspended = false
    private var enabled = false
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())
    private var workspaceSuggestions = emptyList<EventSuggestion>()
    private var pendingSuggestions = emptyList<EventSuggestion>()

    override fun onActiveEvent(activeEvent: ActiveEvent) {
        // A null result means there is nothing new to report, so the event is ignored.
        val suggestion = buildSuggestion(activeEvent) ?: return
        if (enabled && !suspended) {
            this.sendSuggestion(suggestion)
            // The suggestion is merged right after the launch, not after the send succeeds. A
            // repeat of the same event therefore yields no second suggestion, even if the request
            // fails.
            this.mergeSuggestion(suggestion)
        }
    }

    private fun sendSuggestion(suggestion: EventSuggestion) {
        scope.launch(ioDispatcher) {
            try {
                suggestionsApi.sendEventSuggestion(suggestion.toRequestBody())
            } catch (exception: HttpException) {
                // ensureActive throws if clear cancelled this job, so a cancelled request neither
                // suspends sending nor logs.
                ensureActive()
                // No further suggestions are sent after an HTTP error
                suspended = true
                logFailure(exception)
            } catch (exception: Exception) {
                ensureActive()
                // Non-HTTP failures are logged but leave sending enabled.
                logFailure(exception)
            }
        }
    }

    override fun update(workspace: Workspace) {
        workspaceSuggestions = workspace.eventSuggestions
        enabled = workspace.eventSuggestionsEnabled
    }

    override fun clear() {
        workspaceSuggestions = emptyList()
        pendingSuggestions = emptyList()
        enabled = false
        suspended = false
        // Cancels only the in-flight sends; the scope itself stays usable for later events.
        scope.coroutineContext.cancelChildren()
    }

    private fun mergeSuggestion(suggestion: EventSuggestion) {
        val newList = pendingSuggestions.toMutableList()

        // Entries are keyed by event name. A repeated name merges its properties into the existing
        // entry, so the list holds at most one entry per name.
        val index = newList.indexOfFirst { pending -> pending.name == suggestion.name }
        if (index != -1) {
            newList[index] = newList[index].withMergedPropertiesFrom(suggestion)
        } else {
            newList += suggestion
        }

        pendingSuggestions = newList
    }

    private fun getMissingProperties(activeEvent: ActiveEvent): List<String> {
        val existingProperties = workspaceSuggestions.find { it.name == activeEvent.name }
            ?.properties ?: emptyList()
        val pendingProperties = pendingSuggestions.find { it.name == activeEvent.name }
            ?.properties ?: emptyList()

        // Example: event keys {a, b, c}, workspace properties [a] and pending properties [b] give
        // [c].
        return activeEvent.properties.keys
            .subtract(existingProperties.toSet())
            .subtract(pendingProperties.toSet())
            .toList()
    }

    private fun buildSuggestion(activeEvent: ActiveEvent): EventSuggestion? {
        // An event name absent from both lists is suggested whole.
        if (!hasSuggestion(activeEvent.name)) {
            // We have a completely new suggestion
            return EventSuggestion.fromActiveEvent(activeEvent)
        }

        val missingProperties = getMissingProperties(activeEvent)
        if (missingProperties.isEmpty()) {
            return null // Nothing to suggest
        }

        // Only send properties that are different.
        return EventSuggestion(activeEvent.name, missingProperties)
    }

    private fun hasSuggestion(name: String): Boolean {
        return workspaceSuggestions.any { it.name == name } || pendingSuggestions.any { it.name == name }
    }

    private fun logFailure(e: Exception) {
        logger.logException(Exception("Failed to send an event suggestion.", e))
    }
}
