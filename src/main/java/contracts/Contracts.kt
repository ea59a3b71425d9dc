/*
 * Declares the interfaces over session state that targeting reads and writes. They cover whether a
 * survey is showing, each survey's sampling outcome, the currently active event, the set of
 * screens, and suggestions fed by events and workspace updates. Only the method shapes are fixed
 * here.
 */
package contracts

import app.targeting.delay.ActiveEvent
import app.targeting.delay.ActiveScreen
import app.targeting.delay.ThresholdOutcome
import com.talsano.surveys.entities.survey.Workspace

/**
 * Whether a survey is on screen now.
 */
interface SurveyCacheContract {
    fun isActive(): Boolean
    fun setActive(active: Boolean)
}

/**
 * The sampling outcome of each survey, decided once a session.
 */
interface ResultCacheContract {
    fun getResult(surveyId: String): ThresholdOutcome?
    fun putResult(surveyId: String, result: ThresholdOutcome)
}

interface ActiveEventContract {
    fun getActiveEvent(): ActiveEvent?
    fun setActiveEvent(activeEvent: ActiveEvent?)
}

interface ScreenCacheContract {
    fun getScreens(): Set<ActiveScreen>
    fun setScreens(screens: Set<ActiveScreen>)
}

interface SuggestionsContract {
    fun onActiveEvent(activeEvent: ActiveEvent)
    fun update(workspace: Workspace)
    fun clear()
}
