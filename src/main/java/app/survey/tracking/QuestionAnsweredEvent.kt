package app.survey.tracking

/**
 * Internal event fired when a user answers a question.
 */
data class QuestionAnsweredEvent(
    val responseUuid: String,
    val visitorUuid: String,
    val surveyId: String,
    val surveyName: String,
    val questionId: Long,
    val questionText: String,
    val answer: TalsanoAnswer,
    val panelAnswerUrl: String
)
