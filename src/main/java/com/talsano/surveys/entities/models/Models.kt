/*
 * Small shared models: the validation state of an answer screen, the NPS scale with its portrait
 * order, and the history and suggestion of an event, both built from an ActiveEvent. The history
 * and suggestion types are immutable, and their extension functions return updated copies.
 */
package com.talsano.surveys.entities.models

import app.targeting.delay.ActiveEvent

/**
 * isSuccess: the screen holds a valid answer; showError: the screen asks to show its error.
 */
class QuestionValidationState(val isSuccess: Boolean, val showError: Boolean)

enum class SubmitValidationType { NONE, ANSWER_REQUIRED }

enum class TalsanoNpsAnswerOption(val value: Int) {
    Zero(0), One(1), Two(2), Three(3), Four(4), Five(5), Six(6), Seven(7), Eight(8), Nine(9), Ten(10);

    /**
     * Index i pairs entries[i] with entries[i+6]. For i = 5, getOrNull(11) is null and
     * listOfNotNull drops it, which gives the order 0,6,1,7,2,8,3,9,4,10,5.
     */
    companion object {
        /**
         * Two interleaved rows for the staggered portrait grid: 0 to 5 above, 6 to 10 below.
         */
        val portraitHorizontalAnswers: List<TalsanoNpsAnswerOption> =
            (0..5).flatMap { listOfNotNull(entries[it], entries.getOrNull(it + 6)) }
    }
}

/**
 * How often an event has been invoked, and when it was last.
 */
data class ActiveEventHistory(
    val eventName: String,
    val occurrences: Int,
    val lastOccurrenceMs: Long,
) {
    companion object {
        /**
         * The first sighting counts as one occurrence, at the event's invoke time.
         */
        internal fun fromActiveEvent(activeEvent: ActiveEvent) =
            ActiveEventHistory(activeEvent.name, 1, activeEvent.invokeTimeMs)
    }
}

/**
 * Adds one to the count and moves the last time to timeMs. The event name is kept.
 */
fun ActiveEventHistory.updatedWithNewOccurrence(timeMs: Long) =
    copy(occurrences = occurrences + 1, lastOccurrenceMs = timeMs)

/**
 * An event name with property keys the workspace does not know yet.
 */
data class EventSuggestion(val name: String, val properties: List<String>) {
    companion object {
        internal fun fromActiveEvent(activeEvent: ActiveEvent) =
            EventSuggestion(activeEvent.name, activeEvent.properties.keys.toList())
    }
}

/**
 * distinct keeps the first occurrence of each key, in order, so [a, b] merged with [b, c] gives
 * [a, b, c].
 */
fun EventSuggestion.withMergedPropertiesFrom(other: EventSuggestion) =
    copy(properties = (properties + other.properties).distinct())
