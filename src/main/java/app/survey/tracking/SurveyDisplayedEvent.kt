/*
 * Carries the survey id passed to each listener's onDisplayedEvent.
 */
package app.survey.tracking

data class SurveyDisplayedEvent(val surveyId: String)
