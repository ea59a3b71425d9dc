/*
 * Uploads survey seen events and answered points from SurveyStorage to the API on a background
 * coroutine scope. start() subscribes to connectivity and to both storage streams. Each storage
 * emission replaces that kind's pending snapshot and, when online, triggers its sync loop; coming
 * online triggers both loops. An AtomicBoolean per kind allows one loop at a time. Because the
 * snapshot is only assigned by the observer, a loop ends only after an emission empties it, or on
 * the first error.
 */
package app.survey.tracking

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.SurveySeenEvent
import com.talsano.surveys.infrastructure.network.HttpException
import com.talsano.surveys.infrastructure.network.TalsanoApi
import logging.Logger
import common.NetworkStateProvider
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

//This class main purpose is to send collected data to the Talsano API
internal class SynchronizationManager @JvmOverloads constructor(
    private val synchronizationDataSource: SurveyStorage,
    private val talsanoApi: TalsanoApi,
    private val networkStateProvider: NetworkStateProvider,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * compareAndSet on this flag keeps a second seen-sync loop from starting while one runs.
     */
    private val seenSyncRunning = AtomicBoolean(false)
    /**
     * The loop reads whichever list was last assigned at each while check.
     */
    private var pendingSeenEvents: List<SurveySeenEvent> = Collections.unmodifiableList(emptyList())

    private val answersSyncRunning = AtomicBoolean(false)
    private var pendingAnswers: List<AnsweredSurveyPoint> = Collections.unmodifiableList(emptyList())

    /**
     * SupervisorJob keeps one failed loop from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())

    private val isNetworkAvailable: Boolean
        get() = networkStateProvider.isConnected()

    /**
     * Points missing either id are not sent, but doUploadAnswer still saves them.
     */
    private fun AnsweredSurveyPoint.isSendable(): Boolean =
        responseUuid != null && surveyId != null

    private fun doUploadSeenEvent(surveySeenEvent: SurveySeenEvent) {
        try {
            talsanoApi.sendSurveySeenEvent(surveySeenEvent)
            synchronizationDataSource.saveSeenEvent(surveySeenEvent)
            logger.log("`Seen` status of survey ${surveySeenEvent.surveyId} has been synchronized.")
        } catch (e: HttpException) {
            // Any HTTP error except an internal server error saves the event again; the rethrow
            // ends the current loop.
            if (e.shouldRequeue()) synchronizationDataSource.saveSeenEvent(surveySeenEvent)
            throw e
        }
    }

    private fun launchSeenSync() {
        // A trigger while a loop runs is dropped; the running loop sees the new snapshot at its
        // next check.
        if (!seenSyncRunning.compareAndSet(false, true)) return
        scope.launch {
            try {
                while (pendingSeenEvents.isNotEmpty()) {
                    pendingSeenEvents.forEach { doUploadSeenEvent(it) }
                }
                logger.log("All `seen` statuses have been synchronized.")
            } catch (e: Exception) {
                // Rethrows if the scope was cancelled, so cancellation is not logged as a sync
                // error.
                ensureActive()
                logger.logException(IllegalStateException("Error occurred during synchronization of `seen` statuses.", e))
            } finally {
                // Cleared on success, error or cancellation, so the next trigger can launch a new
                // loop.
                seenSyncRunning.set(false)
            }
        }
    }

    private fun HttpException.shouldRequeue() = !isInternalServerError

    private fun doUploadAnswer(point: AnsweredSurveyPoint) {
        // Null visitorData throws IllegalArgumentException before any upload or save; it is not an
        // HttpException, so the loop's catch only logs it.
        val visitorData = requireNotNull(point.visitorData)
        try {
            if (point.isSendable()) {
                talsanoApi.sendAnswer(point)
                synchronizationDataSource.saveProperties(visitorData.userAttributes)
            }
            synchronizationDataSource.saveAnsweredPoint(point)
        } catch (e: HttpException) {
            if (e.shouldRequeue()) synchronizationDataSource.saveAnsweredPoint(point)
            throw e
        }
    }

    private fun launchAnswersSync() {
        if (!answersSyncRunning.compareAndSet(false, true)) return
        scope.launch {
            try {
                while (pendingAnswers.isNotEmpty()) {
                    pendingAnswers.forEach {
                        doUploadAnswer(it)
                        logger.log("Answer has been synchronized.")
                    }
                }
                logger.log("All answers have been synchronized.")
            } catch (e: Exception) {
                ensureActive()
                // A retry happens only on a later connectivity or storage emission.
                logger.logException(IllegalStateException("Answers synchronization failed. It will retry later.", e))
            } finally {
                answersSyncRunning.set(false)
            }
        }
    }

    fun start() {
        // Each online emission triggers both loops.
        networkStateProvider.connectivityState().observe { isOnline ->
            if (isOnline) {
                launchSeenSync()
                launchAnswersSync()
            }
        }

        synchronizationDataSource.loadSeenEvents().observe { seenEvents ->
            pendingSeenEvents = Collections.unmodifiableList(seenEvents)
            if (isNetworkAvailable) launchSeenSync()
        }

        synchronizationDataSource.loadAnsweredPoints().observe { answers ->
            pendingAnswers = Collections.unmodifiableList(answers)
            if (isNetworkAvailable) launchAnswersSync()
        }
    }
}
