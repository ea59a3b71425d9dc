/*
 * A thin HTTP layer over the survey API. HttpJsonClient makes one blocking request per call,
 * returns the body as text and turns any status outside 2xx into HttpException. TalsanoApi loads
 * the workspace and posts seen events and answers in the JSON forms from this package.
 * SuggestionsApi posts event suggestions that toRequestBody builds. Every request opens and closes
 * its own connection, so calls share no state.
 */
package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.SurveySeenEvent
import com.talsano.surveys.entities.survey.Workspace
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * An HTTP status outside 2xx.
 */
class HttpException(val code: Int, message: String) : Exception("HTTP $code: $message") {
    /**
     * True for 500 and above, so 503 counts and 404 does not.
     */
    val isInternalServerError get() = code >= 500
}

/**
 * JSON over HTTP to the survey API at baseUrl. Each request names the platform in the
 * X-Platform header. Calls block: make them off the main thread.
 */
open class HttpJsonClient(private val baseUrl: String, private val platformId: String) {
    fun request(method: String, path: String, body: JSONObject? = null): String {
        // trimEnd drops trailing slashes, so a base that ends in / joined with /workspace still
        // has a single slash between them.
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("X-Platform", platformId)
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // toByteArray encodes as UTF-8, which matches the charset in the header. use
                // closes the stream before the response is read.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Reading responseCode sends the request and waits for the status.
            val code = connection.responseCode
            if (code !in 200..299) {
                // errorStream can be null, and then the message is empty.
                throw HttpException(code, connection.errorStream?.bufferedReader()?.readText().orEmpty())
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs after a success and after a thrown exception, so the connection is released
            // either way.
            connection.disconnect()
        }
    }
}

class TalsanoApi(baseUrl: String, platformId: String) : HttpJsonClient(baseUrl, platformId) {
    /**
     * Parse exceptions from parseWorkspace propagate to the caller, just like HttpException.
     */
    fun loadWorkspace(): Workspace = parseWorkspace(JSONObject(request("GET", "/workspace")))

    fun sendSurveySeenEvent(event: SurveySeenEvent) {
        // The response body is ignored. Only a status outside 2xx surfaces, as HttpException.
        request("POST", "/seen", event.toJson())
    }

    fun sendAnswer(answeredPoint: AnsweredSurveyPoint) {
        request("POST", "/answers", answeredPoint.toJson())
    }
}

class SuggestionsApi(baseUrl: String, platformId: String) : HttpJsonClient(baseUrl, platformId) {
    fun sendEventSuggestion(body: JSONObject) {
        request("POST", "/event-suggestions", body)
    }
}

/**
 * Builds the body that sendEventSuggestion posts: the name plus the property keys as a JSON array.
 */
fun EventSuggestion.toRequestBody(): JSONObject =
    JSONObject().put("name", name).put("properties", JSONArray(properties))
