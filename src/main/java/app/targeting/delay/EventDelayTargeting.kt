/*
 * Tracks delayed events for each survey and notifies a listener whenever a delay elapses.
 */
package app.targeting.delay

import events.ActiveEvents

internal interface EventDelayTargeting : ActiveEvents {
    fun setTriggers(triggers: List<EventDelayTrigger>)
    fun scheduleDelayFor(activeEvent: ActiveEvent)
    fun removeExpiredEvents()
    fun clear()
    var delayElapsedListener: () -> Unit
}
