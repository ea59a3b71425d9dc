package app.survey.tracking

/**
 * SurveyListener allows you to receive callbacks when questions are answered,
 * surveys get displayed, dismissed, completed.
 */
open class SurveyListener {
    /**
     * Receives the full answer event, called just before onAnswer for the same answer.
     */
    open fun onAnswerEvent(event: QuestionAnsweredEvent) {}

    /**
     * Called when a user answers a question.
     *
     * @param surveyId identifier of the related survey
     * @param questionId identifier of presented question
     * @param answer single answer submitted by a responder
     */
    open fun onAnswer(surveyId: String, questionId: Long, answer: TalsanoAnswer) {}

    /**
     * Called right after onDismissed with the same survey id.
     */
    open fun onDismissedEvent(event: SurveyDismissedEvent) {}

    /**
     * Called when a user dismisses a survey.
     *
     * @param surveyId identifier of the related survey
     */
    open fun onDismissed(surveyId: String) {}

    /**
     * Called right after onCompleted once a submitted answer is marked finished.
     */
    open fun onCompletedEvent(event: SurveyCompletedEvent) {}

    /**
     * Called when a user completes a survey.
     *
     * @param surveyId identifier of the related survey
     */
    open fun onCompleted(surveyId: String) {}

    /**
     * Called right after onDisplayed with the same survey id.
     */
    open fun onDisplayedEvent(event: SurveyDisplayedEvent) {}

    /**
     * Called when Talsano SDK displays a survey.
     *
     * @param surveyId identifier of the related survey
     */
    open fun onDisplayed(surveyId: String) {}
}
