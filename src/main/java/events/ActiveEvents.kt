/*
 * Interface that lists, by survey id, the events still pending for that survey.
 */
package events

import app.targeting.delay.ActiveEvent

/**
 * The invoked events still waiting out a delay of the given survey.
 */
internal interface ActiveEvents {
    fun getActiveEvents(surveyId: String): List<ActiveEvent>
}
