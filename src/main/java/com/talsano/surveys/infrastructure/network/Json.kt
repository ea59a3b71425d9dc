/*
 * Converts between org.json objects and the SDK's models, in both directions. parseWorkspace walks
 * the API response from the top down: it passes each survey to parseSurvey and each point to
 * parsePoint, which picks the point subclass from the type field. The toJson functions and their
 * matching parse functions handle answers and seen events. They write every key, so nulls are read
 * back as nulls. Parsing throws on a missing required field or an unknown value, and nothing here
 * catches it, so one bad point fails the whole workspace.
 */
package com.talsano.surveys.infrastructure.network

import android.graphics.Color
import app.config.ScreenDelayConfig
import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.Integration
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.SurveySeenEvent
import com.talsano.surveys.entities.survey.VisitorData
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.entities.survey.questions.RangeLogic
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.FormField
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.matrix.MatrixColumn
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.Shape
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.survey.theme.ThemeType
import model.Survey
import model.SurveySettings
import model.Theme
import model.ThemeSettings
import model.Trigger
import model.TriggerSettings
import org.json.JSONArray
import org.json.JSONObject

/*
 * The JSON forms of the model: the workspace as the API serves it, and what is sent and stored.
 */

internal fun <T> JSONArray?.mapObjects(transform: (JSONObject) -> T): List<T> =
    if (this == null) emptyList() else (0 until length()).map { transform(getJSONObject(it)) }

/**
 * A null array, which is what optJSONArray gives for a missing key, yields an empty list.
 */
internal fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).map { getString(it) }

/**
 * isNull is true both for a missing key and for JSON null, so both map to null. Any other value
 * goes to getString, which throws JSONException if it cannot convert the value.
 */
internal fun JSONObject.string(name: String): String? = if (isNull(name)) null else getString(name)

/**
 * Same rule as string: an absent or null key gives null, and otherwise getLong's conversion
 * applies and may throw.
 */
internal fun JSONObject.long(name: String): Long? = if (isNull(name)) null else getLong(name)

internal fun JSONObject.double(name: String): Double? = if (isNull(name)) null else getDouble(name)

internal fun JSONObject.bool(name: String): Boolean? = if (isNull(name)) null else getBoolean(name)

/**
 * org.json's put removes the key when the value is null. Passing JSONObject.NULL keeps the key
 * present with an explicit null.
 */
internal fun JSONObject.putNullable(name: String, value: Any?): JSONObject = put(name, value ?: JSONObject.NULL)

/**
 * Missing arrays become empty lists and missing flags become false. panelAnswerUrlTemplate stays
 * null when it is absent or null.
 */
fun parseWorkspace(json: JSONObject) = Workspace(
    surveys = json.optJSONArray("surveys").mapObjects(::parseSurvey),
    integrations = json.optJSONArray("integrations").mapObjects {
        // provider is required, so an integration without it fails the whole parse. enabled and
        // sendInputFields default to false.
        Integration(it.getString("provider"), it.optBoolean("enabled"), it.optBoolean("sendInputFields"))
    },
    panelAnswerUrlTemplate = json.string("panelAnswerUrlTemplate"),
    eventSuggestions = json.optJSONArray("eventSuggestions").mapObjects(::parseSuggestion),
    eventSuggestionsEnabled = json.optBoolean("eventSuggestionsEnabled"),
)

/**
 * name is required. A missing properties array gives an empty list.
 */
internal fun parseSuggestion(json: JSONObject) =
    EventSuggestion(json.getString("name"), json.optJSONArray("properties").strings())

private fun parseSurvey(json: JSONObject): Survey {
    // theme and its colors are required and throw JSONException when absent. settings and screens
    // may be missing.
    val theme = json.getJSONObject("theme")
    val colors = theme.getJSONObject("colors")
    val settings = json.optJSONObject("settings")
    val screens = json.optJSONObject("screens")
    // Color.parseColor throws IllegalArgumentException for strings it does not recognise. A
    // six-digit hex value gets full alpha, so #FF0000 becomes 0xFFFF0000. ThemeType.valueOf is
    // case sensitive, so only the exact name MICRO is accepted.
    return Survey(
        id = json.getString("id"),
        name = json.getString("name"),
        points = json.getJSONArray("points").mapObjects(::parsePoint),
        theme = Theme(
            ThemeType.valueOf(theme.getString("type")),
            MicroColorScheme(
                Color.parseColor(colors.getString("answer")),
                Color.parseColor(colors.getString("question")),
                Color.parseColor(colors.getString("background")),
                Color.parseColor(colors.getString("button")),
            ),
            theme.optJSONObject("settings")?.let {
                // Each theme flag defaults to false when absent.
                ThemeSettings(it.optBoolean("fullScreen"), it.optBoolean("hideFooter"), it.optBoolean("hideCloseButton"))
            },
        ),
        settings = settings?.let {
            // threshold and orientation stay null when absent. messages is optional, and each of
            // its texts may be null.
            SurveySettings(
                it.optBoolean("showProgressBar"),
                it.double("threshold"),
                it.string("orientation"),
                it.optJSONObject("messages")?.let { m -> SurveyMessages(m.string("submitText"), m.string("nextText")) },
            )
        },
        triggers = json.optJSONArray("triggers").mapObjects {
            // The trigger delay is null when the trigger has no settings or when the settings have
            // no delay.
            Trigger(it.getString("name"), TriggerSettings(it.optJSONObject("settings")?.long("delay")))
        },
        screens = screens?.let { ScreenDelayConfig(it.getJSONArray("screenNames").strings(), it.getInt("delayInSeconds")) },
    )
}

/**
 * Either end of a range may be open (null), but nextSurveyPointId is required. A missing logic
 * array gives an empty list, never null.
 */
private fun parseLogic(json: JSONArray?) =
    json.mapObjects { RangeLogic(it.long("rangeFrom"), it.long("rangeTo"), it.getLong("nextSurveyPointId")) }

private fun parsePoint(json: JSONObject): SurveyPoint {
    val id = json.getLong("id")
    val title = json.string("title")
    val introduction = json.string("introduction")
    // type picks the subclass by an exact, case-sensitive match. Any other string throws, which
    // aborts the survey that holds the point.
    return when (val type = json.getString("type")) {
        "SurveyNps" -> SurveyNpsSurveyPoint(id, title, introduction, (json.optJSONObject("settings") ?: JSONObject()).let {
            SurveyNpsPointSettings(
                it.string("answersLayout")?.let(AnswerLayout::valueOf),
                it.string("textOnTheLeft"),
                it.string("textOnTheRight"),
                parseLogic(it.optJSONArray("logic")),
            )
        })
        "SurveyCta" -> SurveyCtaSurveyPoint(id, title, introduction, json.optJSONObject("ctaSettings")?.let {
            // buttonText may be null, but type is required once ctaSettings is present.
            val text = it.string("buttonText")
            // Only next and close are matched. Every other type becomes a link CTA, whose link may
            // be null.
            when (it.getString("type")) {
                "next" -> ButtonNextCtaSettings(text)
                "close" -> ButtonCloseCtaSettings(text)
                else -> ButtonLinkCtaSettings(text, it.string("link"))
            }
        }, json.long("nextSurveyPointId"))
        "SurveyForm" -> SurveyFormSurveyPoint(id, title, introduction, json.getJSONArray("fields").mapObjects {
            // fields is required for forms, and each field's required flag defaults to false.
            FormField(it.getLong("id"), it.getString("type"), it.getString("label"), it.optBoolean("required"))
        })
        "SurveyQuestion" -> SurveyQuestionSurveyPoint(
            id, json.getString("answerType"), title, introduction,
            json.optJSONArray("answers").mapObjects {
                // Missing answers give an empty list, not null. addingCommentAvailable defaults to
                // false.
                QuestionPointAnswer(it.getLong("id"), it.getString("possibleAnswer"), it.optBoolean("addingCommentAvailable"))
            },
            json.optJSONObject("settings")?.let {
                // settings is optional. When it is present, the left and right labels are read for
                // every subtype, and a shape name must match Star, Heart or Circle exactly.
                val left = it.string("leftText")
                val right = it.string("rightText")
                // A missing or unknown type falls to the else branch and builds numerical
                // settings.
                when (it.optString("type")) {
                    "shape" -> SurveyPointShapeSettings(left, right, it.string("shape")?.let(Shape::valueOf))
                    "smiley" -> SurveyPointSmileyScaleSettings(left, right)
                    else -> SurveyPointNumericalSettings(left, right)
                }
            },
            json.optJSONArray("columns").mapObjects { MatrixColumn(it.getLong("id"), it.getString("name")) },
            parseLogic(json.optJSONArray("logic")),
        )
        else -> throw IllegalArgumentException("Unknown survey point type: $type")
    }
}

/**
 * Every key is written, with null values as JSON null, so parseSurveyAnswer restores the same
 * values and the round trip yields an equal SurveyAnswer.
 */
internal fun SurveyAnswer.toJson(): JSONObject = JSONObject()
    .putNullable("questionAnswerId", questionAnswerId)
    .putNullable("answerId", answerId)
    .putNullable("answer", answer)
    .putNullable("content", content)
    .putNullable("answerType", answerType)
    .putNullable("matrixGroupName", matrixGroupName)
    .putNullable("matrixColumnName", matrixColumnName)
    .putNullable("finished", finished)

/**
 * Fills the mutable answer one field at a time. Absent keys leave their fields null instead of
 * failing.
 */
internal fun parseSurveyAnswer(json: JSONObject) = SurveyAnswer().apply {
    questionAnswerId = json.long("questionAnswerId")
    answerId = json.long("answerId")
    answer = json.string("answer")
    content = json.string("content")
    answerType = json.string("answerType")
    matrixGroupName = json.string("matrixGroupName")
    matrixColumnName = json.string("matrixColumnName")
    finished = json.bool("finished")
}

/**
 * A null responses is written as JSON null and an empty list as [], and parseAnsweredPoint keeps
 * the two apart.
 */
fun AnsweredSurveyPoint.toJson(): JSONObject = JSONObject()
    .putNullable("surveyPointId", surveyPointId)
    .putNullable("responses", responses?.let { JSONArray(it.map(SurveyAnswer::toJson)) })
    .putNullable("responseUuid", responseUuid)
    .putNullable("surveyId", surveyId)
    .putNullable("visitorData", visitorData?.let {
        // JSONObject(map) turns userAttributes into a JSON object with one key per attribute.
        JSONObject().put("visitorUuid", it.visitorUuid).put("userAttributes", JSONObject(it.userAttributes))
    })

/**
 * The ?. before mapObjects keeps a null responses as null. Without it, mapObjects would turn null
 * into an empty list.
 */
fun parseAnsweredPoint(json: JSONObject) = AnsweredSurveyPoint(
    json.long("surveyPointId"),
    json.optJSONArray("responses")?.mapObjects(::parseSurveyAnswer),
    json.string("responseUuid"),
    json.string("surveyId"),
    json.optJSONObject("visitorData")?.let { data ->
        val attributes = data.getJSONObject("userAttributes")
        // visitorUuid and userAttributes are required once visitorData is present. Each attribute
        // value is read back as a string.
        VisitorData(data.getString("visitorUuid"), attributes.keys().asSequence().associateWith { attributes.getString(it) })
    },
)

/**
 * All three keys are written unconditionally, because none of the fields can be null.
 */
fun SurveySeenEvent.toJson(): JSONObject =
    JSONObject().put("surveyId", surveyId).put("visitorUuid", visitorUuid).put("seenAtMs", seenAtMs)

/**
 * Every field is required, so a stored event that lacks one throws JSONException.
 */
fun parseSeenEvent(json: JSONObject) =
    SurveySeenEvent(json.getString("surveyId"), json.getString("visitorUuid"), json.getLong("seenAtMs"))
