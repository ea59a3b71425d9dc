/*
 * Fans survey lifecycle events out to registered listeners through the main handler. Integration
 * listeners are kept only when the workspace enables their provider. Each answer is mapped
 * separately per listener, depending on whether that listener may receive input fields. An answer
 * marked finished queues a completion notice behind the answer notice. A stored workspace must
 * exist whenever filtering or mapping runs.
 */
package app.survey.tracking

import android.os.Handler
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import urls.UrlTemplates

class SurveyTracker(
    private val mainHandler: Handler,
    private val persistenceManager: PersistenceManager,
    private val workspaceLoader: WorkspaceLoader
) {

    /**
     * Replaced with a new list on each add or remove, so a posted runnable iterates whichever list
     * is current when it runs. Adding a listener twice gives two entries, and a removal drops only
     * the first of them.
     */
    private var listeners: List<SurveyListener> = emptyList()
    private var inProgress: Boolean = false

    fun addListener(listener: SurveyListener) {
        listeners += listener
    }

    fun removeListener(listener: SurveyListener) {
        listeners -= listener
    }

    fun getIntegrationPayloads(): Map<String, IntegrationPayload> {
        // Maps merge in listener order, so when two active integrations return the same key, the
        // later listener's payload wins.
        return getActiveIntegrations()
            .fold(emptyMap()) { acc, next -> acc + next.getPayloads() }
    }

    fun onSurveyDisplayed(surveyId: String) {
        inProgress = false

        post {
            listeners.getActiveListeners().forEach {
                it.onDisplayed(surveyId)
                it.onDisplayedEvent(SurveyDisplayedEvent(surveyId))
            }
        }
    }

    fun onSurveyDismissed(surveyId: String) {
        post {
            listeners.getActiveListeners().forEach {
                it.onDismissed(surveyId)
                it.onDismissedEvent(SurveyDismissedEvent(surveyId))
            }
        }

        // The flag is cleared at once on the calling thread, before the posted dismissal callbacks
        // run.
        onSurveyFinished(surveyId)
    }

    fun onAnswerSubmitted(
        responseUuid: String,
        visitorUuid: String,
        answerDetails: AnswerDetails
    ) {
        inProgress = true

        post {
            listeners.getActiveListeners().forEach {
                // Listeners that are not integrations always get the detailed answer; an
                // integration gets it only if its workspace entry allows input fields.
                val isFirstPartyOrMetaMessaging = it !is IntegrationListener ||
                        shouldSendInputFields(it)
                // Built inside the loop because the detail flag differs per listener, so one
                // submission can yield differently filled answers.
                val answer = createAnswerEvent(
                    surveyResponseUuid = responseUuid,
                    visitorId = visitorUuid,
                    answerDetails = answerDetails,
                    isFirstPartyOrMetaMessaging = isFirstPartyOrMetaMessaging
                )
                it.onAnswerEvent(answer)
                it.onAnswer(answerDetails.survey.id, answerDetails.question.id, answer.answer)
            }
        }

        // Runs after the answer runnable is queued on the same handler, so listeners see the
        // answer before any completion callback.
        notifyIfFinished(answerDetails.survey.id, answerDetails.answers)
    }

    private fun createAnswerEvent(
        surveyResponseUuid: String,
        visitorId: String,
        answerDetails: AnswerDetails,
        isFirstPartyOrMetaMessaging: Boolean
    ): QuestionAnsweredEvent {
        val answer = SurveyAnswerMapper.buildAnswer(
            question = answerDetails.question,
            answers = answerDetails.answers,
            isFirstPartyOrMetaMessaging = isFirstPartyOrMetaMessaging
        )
        val panelAnswerUrl = UrlTemplates.buildPanelAnswerUrl(
            template = getWorkspace().panelAnswerUrlTemplate,
            surveyId = answerDetails.survey.id,
            surveyPointUuid = surveyResponseUuid
        )
        return QuestionAnsweredEvent(
            responseUuid = surveyResponseUuid,
            visitorUuid = visitorId,
            surveyId = answerDetails.survey.id,
            surveyName = answerDetails.survey.name,
            questionId = answerDetails.question.id,
            questionText = answerDetails.question.title ?: "",
            answer = answer,
            panelAnswerUrl = panelAnswerUrl,
        )
    }

    private fun List<SurveyListener>.getActiveListeners(): List<SurveyListener> {
        return filter {
            // Plain listeners always pass; an integration listener passes only if its provider is
            // enabled in the current workspace.
            it !is IntegrationListener || it in getActiveIntegrations()
        }
    }

    private fun getActiveIntegrations(): List<IntegrationListener> {
        val workspaceIntegrations = getWorkspace()
            .integrations
            .filter { it.enabled }
            .map { it.provider }

        return listeners.filterIsInstance<IntegrationListener>()
            .filter { it.provider in workspaceIntegrations }
    }

    /**
     * A survey ended, dismissed or completed: nothing is in progress.
     */
    private fun onSurveyFinished(surveyId: String) {
        inProgress = false
    }

    private fun notifyIfFinished(surveyId: String, answers: List<SurveyAnswer>) {
        // Counts as finished when any answer has finished set to true; if every answer is null or
        // false, nothing is sent.
        val isFinished = answers.any { it.finished == true }
        if (isFinished) {
            post {
                listeners.getActiveListeners().forEach {
                    it.onCompleted(surveyId)
                    it.onCompletedEvent(SurveyCompletedEvent(surveyId))
                }
            }

            onSurveyFinished(surveyId)
        }
    }

    private fun shouldSendInputFields(listener: IntegrationListener): Boolean {
        // Takes the first integration with this provider whether or not it is enabled, and no
        // match means input fields are withheld.
        val integration = getWorkspace().integrations.firstOrNull { it.provider == listener.provider }
        return integration?.sendInputFields ?: false
    }

    private fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    private fun getWorkspace(): Workspace {
        // Throws IllegalStateException when no workspace has been stored yet.
        return checkNotNull(persistenceManager.getWorkspace())
    }
}
