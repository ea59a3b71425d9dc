/*
 * Holds in-memory session state for surveys. This covers the workspace, answered survey points
 * keyed by point id, threshold outcomes keyed by survey id, an active flag, the current screens
 * and the current active event. Each contract interface reads and writes its own piece of this
 * state, and clear resets all of it at once.
 */
package storage

import contracts.ActiveEventContract
import contracts.ResultCacheContract
import contracts.ScreenCacheContract
import contracts.SurveyCacheContract
import app.targeting.delay.ActiveEvent
import app.targeting.delay.ActiveScreen
import app.targeting.delay.ThresholdOutcome
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.Workspace

class SurveyStore : SurveyCacheContract, ResultCacheContract, ActiveEventContract, ScreenCacheContract {
    private var workspace: Workspace? = null
    private val answeredPoints = mutableMapOf<Long, AnsweredSurveyPoint>()
    private val resultsById: MutableMap<String, ThresholdOutcome> = mutableMapOf()
    private var active: Boolean = false
    private var screens: Set<ActiveScreen> = setOf()
    private var activeEvent: ActiveEvent? = null

    override fun getScreens(): Set<ActiveScreen> = screens

    override fun getResult(surveyId: String): ThresholdOutcome? =
        resultsById[surveyId]

    override fun getActiveEvent(): ActiveEvent? = activeEvent

    override fun setActiveEvent(activeEvent: ActiveEvent?) {
        this.activeEvent = activeEvent
    }

    override fun isActive() = active

    override fun putResult(surveyId: String, result: ThresholdOutcome) {
        // A later result for the same survey id replaces the earlier one.
        resultsById[surveyId] = result
    }

    override fun setActive(active: Boolean) {
        this.active = active
    }

    override fun setScreens(screens: Set<ActiveScreen>) {
        this.screens = screens
    }

    /**
     * Restores every field to its value at construction.
     */
    fun clear() {
        workspace = null
        answeredPoints.clear()
        resultsById.clear()
        active = false
        screens = setOf()
        activeEvent = null
    }

    fun getAnsweredPoint(surveyPointId: Long): AnsweredSurveyPoint? =
        answeredPoints[surveyPointId]

    fun getWorkspace(): Workspace? {
        return workspace
    }

    fun addAnsweredPoint(answer: AnsweredSurveyPoint) {
        // checkNotNull throws IllegalStateException for an answer without a survey point id. A
        // later answer for the same id overwrites the earlier one.
        answeredPoints[checkNotNull(answer.surveyPointId).toLong()] = answer
    }

    fun setWorkspace(workspace: Workspace?) {
        this.workspace = workspace
    }
}
