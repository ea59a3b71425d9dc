/*
 * Turns a survey question and the answers given to it into a TalsanoAnswer, choosing a shape by
 * question class and answerType string. buildAnswer is the only entry point: it tests the
 * predicates in a fixed order and hands off to exactly one builder. The flag passed in decides
 * whether free-text detail goes into the value or is left out; that detail means content fields,
 * text bodies and form entries.
 */
package app.survey.tracking

import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer

internal object SurveyAnswerMapper {

    private const val TYPE_TEXT = "text"
    private const val TYPE_DATE = "date"
    private const val TYPE_SINGLE = "single"
    private const val TYPE_MULTIPLE = "multiple"
    private const val TYPE_MATRIX = "matrix"

    /**
     * Order matters, because choice is tested before NPS and only the choice and NPS checks
     * require a non-empty list. An empty list on a single or text question falls through to the
     * type-only answer. Empty multiple, form and matrix lists still reach their builders and yield
     * a null value.
     */
    fun buildAnswer(
        question: SurveyPoint,
        answers: List<SurveyAnswer>,
        isFirstPartyOrMetaMessaging: Boolean
    ): TalsanoAnswer = when {
        question.isChoice(answers)    -> question.buildSingleAnswer(answers, isFirstPartyOrMetaMessaging)
        question.isMultiple()         -> question.buildMultipleAnswer(answers, isFirstPartyOrMetaMessaging)
        question.isNps(answers)       -> question.buildTextAnswer(answers, isFirstPartyOrMetaMessaging)
        question.isForm()             -> question.buildFormAnswer(answers, isFirstPartyOrMetaMessaging)
        question.isMatrix()           -> question.buildMatrixAnswer(answers)
        else                          -> TalsanoAnswer(type = question.answerType)
    }

    private fun SurveyPoint.isForm() = this is SurveyFormSurveyPoint

    private fun SurveyPoint.isChoice(answers: List<SurveyAnswer>) =
        answers.isNotEmpty() && this is SurveyQuestionSurveyPoint && answerType in listOf(
            TYPE_SINGLE, "smiley_scale", "csat", "numerical_scale", "rating", "slider", "dropdown"
        )

    private fun SurveyPoint.isMultiple() =
        this is SurveyQuestionSurveyPoint && (answerType == TYPE_MULTIPLE || answerType == "tag")

    private fun SurveyPoint.isMatrix() =
        this is SurveyQuestionSurveyPoint && answerType == TYPE_MATRIX

    private fun SurveyPoint.isNps(answers: List<SurveyAnswer>) =
        answers.isNotEmpty() && (this is SurveyNpsSurveyPoint || isTextOrDate())

    private fun SurveyPoint.isTextOrDate() = this is SurveyQuestionSurveyPoint && (
            answerType == TYPE_TEXT || answerType == TYPE_DATE)


    /**
     * Appends free-text content when present: answer Other with content blue gives "Other: blue",
     * and null content gives just "Other".
     */
    private fun formatAnswer(answer: SurveyAnswer): String {
        val content = answer.content
        return answer.answer + if (content != null) ": $content" else ""
    }

    private fun SurveyPoint.buildFormAnswer(answers: List<SurveyAnswer>, detailed: Boolean): TalsanoAnswer {
        // Form entries appear only when detailed, and a join that filters down to nothing becomes
        // null rather than an empty string.
        val value = if (detailed) answers.joinContents().takeIf { it.isNotEmpty() } else null
        return TalsanoAnswer(type = this.answerType, value = value)
    }

    private fun SurveyPoint.buildMatrixAnswer(answers: List<SurveyAnswer>): TalsanoAnswer {
        val value = answers.joinMatrixAnswers().takeIf { it.isNotEmpty() }
        return TalsanoAnswer(type = this.answerType, value = value)
    }

    private fun SurveyPoint.buildMultipleAnswer(
        answers: List<SurveyAnswer>,
        isFirstPartyOrMetaMessaging: Boolean,
    ): TalsanoAnswer {
        // Null ids are dropped and duplicates collapse in the set; an empty list gives an empty
        // set and a null value.
        val ids = answers.mapNotNull { it.questionAnswerId }.toSet()
        val value = answers.joinAnswers(describeAll = isFirstPartyOrMetaMessaging).takeIf { it.isNotEmpty() }
        return TalsanoAnswer(type = this.answerType, ids = ids, value = value)
    }

    private fun SurveyPoint.buildSingleAnswer(
        answers: List<SurveyAnswer>,
        isFirstPartyOrMetaMessaging: Boolean
    ): TalsanoAnswer {
        // Indexing relies on isChoice having checked that the list is non-empty; any answers after
        // the first are ignored.
        val answer = answers[0]
        val value = when {
            // Only the single type gets content appended, and only when detailed; scale, rating,
            // dropdown and similar types always send the bare answer.
            this.answerType == TYPE_SINGLE && isFirstPartyOrMetaMessaging -> formatAnswer(answer)
            else -> answer.answer
        }

        return TalsanoAnswer(type = this.answerType, id = answer.questionAnswerId, value = value)
    }

    private fun List<SurveyAnswer>.joinAnswers(describeAll: Boolean): String {
        return joinToString(separator = " | ") { answer ->
            if (describeAll) {
                formatAnswer(answer)
            } else {
                answer.answer
            }
        }
    }

    private fun List<SurveyAnswer>.joinContents(): String {
        // Blank contents are removed before joining, so two entries where one is blank yield just
        // "city: Oslo" with no separator.
        return filter { !it.content.isNullOrBlank() }
            .joinToString(" | ") { "${it.answerType}: ${it.content}" }
    }

    private fun List<SurveyAnswer>.joinMatrixAnswers(): String {
        // Each row becomes group and column, for example "Speed: Good | Price: Fair".
        return joinToString(" | ") { "${it.matrixGroupName}: ${it.matrixColumnName}" }
    }

    private fun SurveyPoint.buildTextAnswer(
        answers: List<SurveyAnswer>,
        isFirstPartyOrMetaMessaging: Boolean
    ): TalsanoAnswer {
        // Text answer bodies are withheld unless input fields may be sent.
        val value = when {
            // Only text-typed questions are blanked; NPS and date answers always send the first
            // answer's text.
            this is SurveyQuestionSurveyPoint && answerType == TYPE_TEXT && !isFirstPartyOrMetaMessaging -> null
            else -> answers[0].answer
        }

        return TalsanoAnswer(type = this.answerType, value = value)
    }
}
