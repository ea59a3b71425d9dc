/*
 * Small value types used by tracking: the dismissal event, the answers for one point, and the
 * version check for stored data.
 */
package app.survey.tracking

import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import model.Survey

/**
 * Passed to onDismissedEvent right after onDismissed when a survey is closed.
 */
data class SurveyDismissedEvent(val surveyId: String)

/**
 * The answers submitted to one point of a survey.
 */
class AnswerDetails(val survey: Survey, val question: SurveyPoint, val answers: List<SurveyAnswer>)

/**
 * The SDK version the stored data belongs to; pending data of another version is dropped.
 */
class VersionProvider(private val version: String) {
    fun currentVersion() = version

    /**
     * A null stored version never matches, so data saved without a version counts as belonging to
     * another version.
     */
    fun isCurrentVersion(storedVersion: String?) = storedVersion == version
}
