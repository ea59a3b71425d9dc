/*
 * Plain holders for what the workspace API returns and for what the SDK records and sends back:
 * answered points with visitor data, seen events, and button texts. Only SurveyMessages is
 * Serializable.
 */
package com.talsano.surveys.entities.survey

import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import java.io.Serializable
import model.Survey

/**
 * Built by parseWorkspace. The lists are empty, never null, when the JSON leaves them out, and
 * panelAnswerUrlTemplate stays null when it is absent.
 */
class Workspace(
    val surveys: List<Survey>,
    val integrations: List<Integration>,
    val panelAnswerUrlTemplate: String?,
    val eventSuggestions: List<EventSuggestion>,
    val eventSuggestionsEnabled: Boolean,
)

/**
 * An integration of the workspace; listeners with the same provider receive callbacks while it is
 * enabled.
 */
class Integration(val provider: String, val enabled: Boolean, val sendInputFields: Boolean)

/**
 * The answers given to one point, queued until they are sent.
 */
data class AnsweredSurveyPoint(
    val surveyPointId: Long?,
    val responses: List<SurveyAnswer>?,
    val responseUuid: String?,
    val surveyId: String?,
    val visitorData: VisitorData?,
)

/**
 * userAttributes is written as a JSON object, and its values are read back as strings.
 */
data class VisitorData(val visitorUuid: String, val userAttributes: Map<String, String>)

/**
 * All fields are required when the event is parsed back.
 */
data class SurveySeenEvent(val surveyId: String, val visitorUuid: String, val seenAtMs: Long)

/**
 * Texts a survey sets for its buttons; null keeps the SDK's own.
 */
class SurveyMessages(
    val submitText: String? = null,
    val nextText: String? = null,
) : Serializable
