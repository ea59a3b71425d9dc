/*
 * Carries the survey id passed to each listener's onCompletedEvent.
 */
package app.survey.tracking

data class SurveyCompletedEvent(val surveyId: String)
