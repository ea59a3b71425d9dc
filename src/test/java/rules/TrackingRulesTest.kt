/*
 * Tests two translations used by tracking. SurveyAnswerMapper.buildAnswer turns a question point
 * and its raw SurveyAnswer rows into the id or ids, value and type reported to listeners; its
 * boolean flag decides whether text typed into input fields may be included. PlaceholderResolver
 * fills {{...}} markers in survey texts from the traits and stored answers of a
 * PersistenceManager, which needs Robolectric for real SharedPreferences.
 */
package rules

import android.content.Context
import app.attr.Param
import app.survey.tracking.PersistenceManager
import app.survey.tracking.PlaceholderResolver
import app.survey.tracking.SurveyAnswerMapper
import app.survey.tracking.VersionProvider
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.LocalStore
import storage.SurveyStore
import storage.SynchronizationStore

/**
 * How answers are described to listeners, and how placeholders in survey texts resolve.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingRulesTest {
    /**
     * A null id is a row with no question answer id; content holds typed text such as the comment
     * on an "Other" choice, and type is the field type used by form rows.
     */
    private fun answer(id: Long?, text: String?, content: String? = null, type: String? = null) = SurveyAnswer().apply {
        questionAnswerId = id
        answer = text
        this.content = content
        answerType = type
    }

    /**
     * Only the type string varies between calls, since the mapper picks its rule by it.
     */
    private fun question(type: String) = SurveyQuestionSurveyPoint(1, type, "Q", null, emptyList(), null)

    @Test
    fun answerTypesAndTheInputFieldsFlag() {
        val other = listOf(answer(4, "Other", "blue"))
        // With the flag the typed comment follows the choice label after a colon; without it only
        // the label is reported. The csat case shows that a single choice also reports its id.
        assertEquals("Other: blue", SurveyAnswerMapper.buildAnswer(question("single"), other, true).value)
        assertEquals("Other", SurveyAnswerMapper.buildAnswer(question("single"), other, false).value)
        assertEquals(4L, SurveyAnswerMapper.buildAnswer(question("csat"), other, false).id)

        // The duplicate row stays in the joined value but its id collapses in the set, the null-id
        // row adds no id, and the comment on B appears only when the flag is on.
        val multiple = SurveyAnswerMapper.buildAnswer(question("multiple"), listOf(answer(1, "A"), answer(1, "A"), answer(null, "B", "x")), false)
        assertEquals(setOf(1L) to "A | A | B", multiple.ids to multiple.value)
        assertEquals("A | A | B: x", SurveyAnswerMapper.buildAnswer(question("multiple"), listOf(answer(1, "A"), answer(1, "A"), answer(null, "B", "x")), true).value)

        // With the flag off a free text answer has no value, while date and NPS answers pass
        // through as text.
        assertEquals(null, SurveyAnswerMapper.buildAnswer(question("text"), listOf(answer(null, "secret")), false).value)
        assertEquals("2024-01-15", SurveyAnswerMapper.buildAnswer(question("date"), listOf(answer(null, "2024-01-15")), false).value)
        val nps = SurveyNpsSurveyPoint(1, "N", null, SurveyNpsPointSettings(null, null, null, null))
        assertEquals("7", SurveyAnswerMapper.buildAnswer(nps, listOf(answer(null, "7")), false).value)

        val form = SurveyFormSurveyPoint(2, "F", null, emptyList())
        // With the flag each field reads "type: content", and a field whose content is blank is
        // left out; without the flag the whole form has a null value.
        val fields = listOf(answer(1, "Name", "Alex", "first_name"), answer(2, "Email", " ", "email"))
        assertEquals("first_name: Alex", SurveyAnswerMapper.buildAnswer(form, fields, true).value)
        assertEquals(null, SurveyAnswerMapper.buildAnswer(form, fields, false).value)

        val slider = SurveyAnswerMapper.buildAnswer(question("slider"), listOf(answer(7, "3+")), false)
        assertEquals(7L to "3+", slider.id to slider.value)
        assertEquals("West", SurveyAnswerMapper.buildAnswer(question("dropdown"), listOf(answer(8, "West")), false).value)
        val tag = SurveyAnswerMapper.buildAnswer(question("tag"), listOf(answer(1, "Cozy"), answer(2, "Tense")), false)
        assertEquals(setOf(1L, 2L) to "Cozy | Tense", tag.ids to tag.value)

        // A matrix row has neither id nor text; its value comes from the group and column names.
        val row = SurveyAnswer().apply { matrixGroupName = "Controls"; matrixColumnName = "Great" }
        assertEquals("Controls: Great", SurveyAnswerMapper.buildAnswer(question("matrix"), listOf(row), false).value)
        // With no rows the type is still reported and the value is null.
        assertEquals("csat" to null, SurveyAnswerMapper.buildAnswer(question("csat"), emptyList(), true).let { it.type to it.value })
    }

    @Test
    fun placeholdersResolveTraitsAnswersAndFallbacks() {
        // Each store gets its own named preferences file of the Robolectric application.
        val prefs = { name: String -> RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE) }
        // Unconfined dispatchers start the manager's work right in the calling thread, so traits
        // and answers are written before the resolver reads them.
        val manager = PersistenceManager(
            LocalStore(prefs("local")), SynchronizationStore(prefs("sync")), SurveyStore(), VersionProvider("1"),
            Dispatchers.Unconfined, Dispatchers.Unconfined
        )
        val day = Date(1_700_000_000_000)
        manager.updateTraits(listOf(Param("name", "Alex"), Param("nick", " "), Param("since", day)))
        manager.addAnswer(AnsweredSurveyPoint(5, listOf(answer(1, "A"), answer(2, null), answer(3, "B")), "r", "s", null))
        val resolver = PlaceholderResolver(manager)

        // Spaces inside the braces are ignored.
        assertEquals("Hi Alex!", resolver.replacePlaceholders("Hi {{ visitor.name }}!"))
        // A blank trait counts as missing, so the fallback after the bar is used; an unknown trait
        // with no fallback becomes empty text.
        assertEquals("Hi friend, hi !", resolver.replacePlaceholders("Hi {{visitor.nick|friend}}, hi {{visitor.unknown}}!"))
        // A Date trait is formatted with the default locale's medium date format.
        assertEquals("Since ${DateFormat.getDateInstance(DateFormat.MEDIUM).format(day)}", resolver.replacePlaceholders("Since {{visitor.since}}"))
        // answer.5 joins the texts of point 5 with ", " and skips the row whose text is null; an
        // id that is not a number falls back to "none".
        assertEquals("You chose A, B; none", resolver.replacePlaceholders("You chose {{answer.5}}; {{answer.x|none}}"))
        // Text without markers comes back unchanged, and null stays null.
        assertEquals(" ", resolver.replacePlaceholders(" "))
        assertEquals(null, resolver.replacePlaceholders(null))
    }
}
