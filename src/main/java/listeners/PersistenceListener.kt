/*
 * Interface that is told of each invoked event so the event can be recorded.
 */
package listeners

import app.targeting.delay.ActiveEvent

interface PersistenceListener {
    /**
     * Records an invoked event in the event history.
     */
    fun addActiveEvent(activeEvent: ActiveEvent)
}
