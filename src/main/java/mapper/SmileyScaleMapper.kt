/*
 * Matches answers to smiley faces by their exact text and decides, from how many matched, whether
 * the two extreme faces are dropped.
 */
package mapper

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer

object SmileyScaleMapper {
    /**
     * Matching is exact and case-sensitive, and in the map a later answer with the same text
     * replaces an earlier one.
     */
    private val OPTIONS = listOf("Extremely unsatisfied", "Unsatisfied", "Neutral", "Happy", "Extremely happy")

    /**
     * The answers keyed by their text, keeping only texts that name a smiley.
     */
    fun mapAnswers(answers: List<QuestionPointAnswer>): Map<String, QuestionPointAnswer> =
        answers.filter { it.possibleAnswer in OPTIONS }.associateBy { it.possibleAnswer }

    /**
     * Three answers or fewer show only the three inner smileys.
     */
    fun shouldHideExtremeOptions(mappedCount: Int) = mappedCount <= 3
}
