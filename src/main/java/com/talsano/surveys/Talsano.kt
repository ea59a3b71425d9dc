/*
 * Wires the survey SDK together in init, then decides whether to open a survey whenever an event
 * fires, a screen changes, a delay runs out, the orientation changes or a workspace loads. All
 * state lives in lateinit fields set by init, so every other call needs init to have run first.
 * showTargetedSurvey is the single decision point: it takes the first workspace survey that passes
 * isTargeted and marks the store active before starting SurveyActivity, which clears the flag when
 * the survey ends.
 */
package com.talsano.surveys

import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import app.attr.Param
import app.survey.tracking.PersistenceManager
import app.survey.tracking.SurveyListener
import app.survey.tracking.SurveyTracker
import app.survey.tracking.SynchronizationManager
import app.survey.tracking.VersionProvider
import app.survey.tracking.WorkspaceLoader
import app.targeting.delay.ActiveEvent
import app.targeting.delay.ActiveScreen
import app.targeting.delay.DelayedEvent
import app.targeting.delay.EventDelayTargeting
import app.targeting.delay.EventDelayTargetingImpl
import app.targeting.delay.Orientation
import app.targeting.delay.ScreenDelayTargeting
import app.targeting.delay.ThresholdOutcome
import app.targeting.delay.isExpired
import app.targeting.delay.toDelayTriggers
import app.targeting.delay.toScreenDelayTriggers
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.SuggestionsApi
import com.talsano.surveys.infrastructure.network.TalsanoApi
import common.NetworkStateProvider
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import logging.Logger
import model.Survey
import platform.UnityLitePlatform
import storage.EventSuggestionsRepository
import storage.LocalStore
import storage.SurveyStore
import storage.SynchronizationStore
import themes.DefaultSurveyViewFactory
import timing.TimestampProvider

/**
 * The survey SDK's entry point, called by the game. init loads the workspace from the API at
 * apiBaseUrl; events and screens then target surveys, which open in SurveyActivity.
 *
 * A survey shows when one of its event triggers fired and its delay (if any) ran out, or one of
 * its screens has been active for its delay; and only if it passes its sampling threshold, was
 * not seen before, suits the current orientation and no other survey is on screen.
 */
object Talsano {
    /**
     * Stored data is tagged with this version through VersionProvider, so changing it makes
     * pending data saved under the old value count as another version's.
     */
    private const val SDK_VERSION = "1.0.0"

    private lateinit var appContext: Context
    private lateinit var localStore: LocalStore
    private lateinit var eventTargeting: EventDelayTargeting
    private lateinit var screenTargeting: ScreenDelayTargeting
    private lateinit var suggestions: EventSuggestionsRepository
    private lateinit var workspaceLoader: WorkspaceLoader
    /**
     * A single clock feeds events, screens and both delay schedulers, so all their ages are
     * measured the same way.
     */
    private val timestampProvider = TimestampProvider()
    internal lateinit var surveyStore: SurveyStore
    internal lateinit var persistenceManager: PersistenceManager
    internal lateinit var surveyTracker: SurveyTracker
    internal val viewFactory = DefaultSurveyViewFactory()

    @JvmStatic
    fun init(context: Context, apiBaseUrl: String) {
        // The application context is kept rather than the caller's, so the singleton holds no
        // activity. This is also why the survey start needs FLAG_ACTIVITY_NEW_TASK.
        appContext = context.applicationContext
        val logger = Logger()
        val platformId = UnityLitePlatform().getPlatformId()
        val talsanoApi = TalsanoApi(apiBaseUrl, platformId)
        surveyStore = SurveyStore()
        localStore = LocalStore(appContext.getSharedPreferences("talsano_local", Context.MODE_PRIVATE))
        persistenceManager = PersistenceManager(
            localStore,
            SynchronizationStore(appContext.getSharedPreferences("talsano_sync", Context.MODE_PRIVATE)),
            surveyStore,
            VersionProvider(SDK_VERSION),
        )
        suggestions = EventSuggestionsRepository(SuggestionsApi(apiBaseUrl, platformId), logger, Dispatchers.IO)
        eventTargeting = EventDelayTargetingImpl(timestampProvider, logger, Dispatchers.Main)
        // When a delay runs out, the targeting check runs again.
        eventTargeting.delayElapsedListener = ::showTargetedSurvey
        screenTargeting = ScreenDelayTargeting(timestampProvider, logger, Dispatchers.Main)
        workspaceLoader = WorkspaceLoader(talsanoApi, persistenceManager, logger, Dispatchers.IO, Dispatchers.Main, ::onWorkspace)
        surveyTracker = SurveyTracker(Handler(Looper.getMainLooper()), persistenceManager, workspaceLoader)
        // The synchronization manager is started here and not referenced again.
        SynchronizationManager(persistenceManager, talsanoApi, NetworkStateProvider(appContext), logger).start()
        // An orientation change reschedules the screen delay check, because a survey may only suit
        // the new orientation.
        appContext.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) =
                screenTargeting.scheduleScreenOrientationDelay(::showTargetedSurvey)

            @Deprecated("Deprecated in Java")
            override fun onLowMemory() {}
        })
        // The load starts last, once every object that onWorkspace uses exists.
        workspaceLoader.load()
    }

    @JvmStatic
    fun setUserTraits(traits: List<Param>) = persistenceManager.updateTraits(traits)

    @JvmStatic
    fun addListener(listener: SurveyListener) = surveyTracker.addListener(listener)

    @JvmStatic
    fun removeListener(listener: SurveyListener) = surveyTracker.removeListener(listener)

    @JvmStatic
    @JvmOverloads
    fun invokeEvent(name: String, properties: Map<String, String> = emptyMap()) {
        // The event history is read before the new event is added, so the history does not include
        // this event.
        val event = ActiveEvent(name, properties, timestampProvider.currentTimeMs(), persistenceManager.findEventHistory(name))
        persistenceManager.addActiveEvent(event)
        suggestions.onActiveEvent(event)
        // Expired events are dropped before the new one is scheduled.
        eventTargeting.removeExpiredEvents()
        eventTargeting.scheduleDelayFor(event)
        // The event is the store's active event only for this synchronous check. Triggers without
        // a delay match it here and nowhere else, so they can fire only at the moment the event is
        // invoked.
        surveyStore.setActiveEvent(event)
        showTargetedSurvey()
        surveyStore.setActiveEvent(null)
    }

    @JvmStatic
    fun enterScreen(screenName: String) {
        // The new screen's age counts from now. updateScreens then stores the set and reschedules
        // the screen delays.
        updateScreens(surveyStore.getScreens() + ActiveScreen(screenName, timestampProvider.currentTimeMs()))
        showTargetedSurvey()
    }

    @JvmStatic
    fun leaveScreen(screenName: String) =
        updateScreens(surveyStore.getScreens().filterNot { it.screenName == screenName }.toSet())

    /**
     * Forgets the visitor: traits, seen surveys, pending data and targeting state, then loads the
     * workspace again.
     */
    @JvmStatic
    fun reset() {
        // The load comes last, so the fresh workspace meets already cleared targeting state.
        persistenceManager.reset()
        eventTargeting.clear()
        screenTargeting.cancelAll()
        suggestions.clear()
        workspaceLoader.load()
    }

    /**
     * Runs on the main thread after the workspace is stored. Triggers are rebuilt from every
     * survey, screens already entered are fed to the new screen triggers, and an immediate check
     * catches surveys whose screen delay has already passed.
     */
    private fun onWorkspace(workspace: Workspace) {
        suggestions.update(workspace)
        eventTargeting.setTriggers(workspace.surveys.flatMap { it.toDelayTriggers() })
        // Surveys without a screen config add no screen triggers, and toSet drops triggers that
        // are equal.
        screenTargeting.setTriggers(workspace.surveys.flatMap { it.screens?.toScreenDelayTriggers().orEmpty() }.toSet())
        updateScreens(surveyStore.getScreens())
        showTargetedSurvey()
    }

    private fun updateScreens(screens: Set<ActiveScreen>) {
        surveyStore.setScreens(screens)
        screenTargeting.updateActiveScreens(screens, ::showTargetedSurvey)
    }

    private fun showTargetedSurvey() {
        // While a survey is on screen nothing else opens. An event trigger without a delay that
        // fires meanwhile is lost, because its event is active only during invokeEvent.
        if (surveyStore.isActive()) return
        // Surveys are tried in workspace order and the first that passes wins. With no workspace
        // loaded, nothing opens.
        val survey = surveyStore.getWorkspace()?.surveys?.firstOrNull(::isTargeted) ?: return
        // The flag is set before the start, so any check that runs while the activity is still
        // starting finds it already set.
        surveyStore.setActive(true)
        appContext.startActivity(
            Intent(appContext, SurveyActivity::class.java)
                .putExtra(SurveyActivity.SURVEY_ID, survey.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * The checks run in order and stop at the first failure, so isSampled draws its value only for
     * surveys that are triggered, unseen and suited to the current orientation.
     */
    private fun isTargeted(survey: Survey) =
        (isEventTriggered(survey) || isScreenTriggered(survey)) &&
            !persistenceManager.hasSeenSurvey(survey.id) &&
            hasOrientation(survey) &&
            isSampled(survey)

    /**
     * A trigger without a delay fires with its event; one with a delay once the delay ran out.
     */
    private fun isEventTriggered(survey: Survey): Boolean {
        val activeEvent = surveyStore.getActiveEvent()
        val now = timestampProvider.currentTimeMs()
        // For example, a level_completed trigger with no delay matches only while
        // invokeEvent("level_completed") is running. With a delay, it matches once an active event
        // of that name tracked for this survey passes isExpired with that delay.
        return survey.triggers.any { trigger ->
            val delay = trigger.settings.delay
            if (delay == null) {
                activeEvent?.name == trigger.name
            } else {
                eventTargeting.getActiveEvents(survey.id).any {
                    it.name == trigger.name && isExpired(DelayedEvent(it, survey.id, delay), now)
                }
            }
        }
    }

    private fun isScreenTriggered(survey: Survey): Boolean {
        // A survey with no screen config is never screen-triggered.
        val config = survey.screens ?: return false
        val now = timestampProvider.currentTimeMs()
        return surveyStore.getScreens().any {
            // With delayInSeconds 5, a screen entered at 1000 ms qualifies from 6000 ms on.
            // Multiplying by 1000L keeps the product a Long.
            it.screenName in config.screenNames && now - it.timeOfCreationMs >= config.delayInSeconds * 1000L
        }
    }

    private fun hasOrientation(survey: Survey): Boolean {
        // A survey with no orientation setting suits both orientations.
        val wanted = survey.settings?.orientation?.let(Orientation::fromValue) ?: return true
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        val current = if (appContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Orientation.LANDSCAPE
        } else {
            Orientation.PORTRAIT
        }
        return wanted == current
    }

    /**
     * The sampling outcome is drawn once a session per survey (a value from 0 to 100, against the
     * threshold in percent) and kept in the survey store.
     */
    private fun isSampled(survey: Survey): Boolean {
        // The draw lies in [0, 100), with 100 excluded. Because the first outcome is stored, a
        // survey that fails its threshold stays unshown for the rest of the session, however often
        // it triggers.
        val outcome = surveyStore.getResult(survey.id)
            ?: ThresholdOutcome.evaluate(Random.nextDouble(0.0, 100.0), survey.settings?.threshold)
                .also { surveyStore.putResult(survey.id, it) }
        return outcome == ThresholdOutcome.SUCCESS
    }

    /**
     * This reads through localStore, so it needs init to have run first.
     */
    internal fun visitorUuid() = localStore.visitorUuid()
}
