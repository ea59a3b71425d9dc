/*
 * Drives a survey on screen. start shows the first point. Each submit stores the answer, reports
 * it to the tracker, and then either shows the next point or ends the survey. show creates the
 * point's controller and a card from the presenter factory and commits the card at once.
 * showScreen records the point's question screen, and showFooter builds its footer and commits
 * both into the card. Points already passed go on history, which onBack pops to show them again;
 * each screen's state stays in states, and every answer of one display shares responseUuid.
 */
package survey.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.survey.point.FormSurveyPoint
import app.survey.point.NpsSurveyPoint
import app.survey.point.QuestionSurveyPoint
import app.survey.tracking.AnswerDetails
import app.survey.tracking.PersistenceManager
import app.survey.tracking.PlaceholderResolver
import app.survey.tracking.SurveyTracker
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.SurveySeenEvent
import com.talsano.surveys.entities.survey.VisitorData
import com.talsano.surveys.entities.survey.questions.RangeLogic
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import display.SubmitListener
import display.SurveyPointController
import java.util.Date
import java.util.UUID
import model.Survey
import survey.cta.CtaPointController
import themes.SurveyPresenterFactory

/**
 * Shows one survey point by point in the activity's container: a card per point holding the
 * point's question screen and footer. Answers are stored and tracked as they are submitted; the
 * survey ends after the last point, at a logic target outside it, or on close.
 */
class DisplayEngine internal constructor(
    private val activity: FragmentActivity,
    private val containerId: Int,
    private val survey: Survey,
    val presenterFactory: SurveyPresenterFactory,
    private val placeholderResolver: PlaceholderResolver,
    private val persistenceManager: PersistenceManager,
    private val surveyTracker: SurveyTracker,
    private val visitorUuid: String,
    private val onEnd: () -> Unit,
) : SurveyPointListener, SubmitListener {
    /**
     * One id per display of the survey; every stored answer carries it, so all answers group into
     * one response.
     */
    private val responseUuid = UUID.randomUUID().toString()
    private val states = AnswerStateStore()
    /**
     * Answered points in order. Its emptiness tells the footer whether the first point is showing
     * and whether back may be offered.
     */
    private val history = ArrayDeque<SurveyPoint>()
    /**
     * controller, screen and footer belong to the point now shown; show resets screen and footer,
     * so no call reaches the previous card's fragments.
     */
    private var controller: SurveyPointController<*>? = null
    private var screen: BaseSurveyFragment<*>? = null
    private var footer: BaseQuestionFragment<*>? = null
    /**
     * The container inside the card where the screen goes; it is held until showFooter commits the
     * screen there.
     */
    private var screenContainerId = 0

    fun start() {
        // first() throws when the survey has no points, before anything is tracked or stored.
        show(survey.points.first())
        surveyTracker.onSurveyDisplayed(survey.id)
        persistenceManager.markSurveyShown(survey.id, Date())
        persistenceManager.addSeenEvent(SurveySeenEvent(survey.id, visitorUuid, System.currentTimeMillis()))
    }

    fun survey(): Survey? = survey

    fun colorScheme(): MicroColorScheme = survey.theme.colorScheme

    /**
     * A null settings object counts as false here and in isFooterHidden.
     */
    fun isFullScreen() = survey.theme.settings?.fullScreen == true

    fun isFooterHidden() = survey.theme.settings?.hideFooter == true

    /**
     * Percent of the survey done once this point is answered.
     */
    fun progressFor(surveyPoint: SurveyPoint) =
        (survey.points.indexOfFirst { it.id == surveyPoint.id } + 1) * 100 / survey.points.size

    /**
     * Each call builds a new formatter that passes text to the placeholder resolver.
     */
    fun textFormatter() = TextFormatter(placeholderResolver::replacePlaceholders)

    fun rangeLogicResolver() = RangeLogicResolver

    /**
     * The dismissal is reported before end finishes the activity.
     */
    fun close() {
        surveyTracker.onSurveyDismissed(survey.id)
        end()
    }

    /**
     * Attaches the scheme, this engine and states to the screen but does not commit it; showFooter
     * places it into containerId together with the footer.
     */
    internal fun showScreen(containerId: Int, screen: BaseSurveyFragment<out ColorScheme>) {
        screen.attach(colorScheme(), this, states)
        this.screen = screen
        screenContainerId = containerId
    }

    internal fun showFooter(card: Fragment, containerId: Int, point: SurveyPoint, configuration: DisplayConfiguration) {
        val options = configuration.submitOptions
        // Both isFirstPoint and back depend on history at this moment, so back is offered only
        // when an earlier point was answered and the options allow reversing. isCompleted is true
        // when a stored answer exists for this point, for example after returning to it with back.
        val args = FragmentArgs(
            displayMode = DisplayMode(isFirstPoint = history.isEmpty()),
            messages = survey.settings?.messages,
            isFullWidthButton = isFooterHidden(),
            navigation = Navigation(isEmpty = !options.isVisible, isBackEnabled = options.canReverse && history.isNotEmpty()),
            isCompleted = persistenceManager.getAnswerById(point.id) != null,
            introduction = point.introduction,
        )
        // The factory picks the footer from the point and args. The footer is attached like a
        // screen and also wired to this engine for submit, next and back.
        val footer = presenterFactory.createPresenter(point, args)
        footer.attach(colorScheme(), this, states)
        footer.submitListener = this
        this.footer = footer
        // The footer comes first, so it has its views when the screen reports its validation.
        val transaction = card.childFragmentManager.beginTransaction().replace(containerId, footer)
        // If no screen was recorded, only the footer is placed.
        screen?.let { transaction.replace(screenContainerId, it) }
        // Unlike commitNow in show, commit is queued, so the footer and screen get their views
        // after this method returns.
        transaction.commit()
    }

    override fun onValidationStateChanged(state: QuestionValidationState) {
        // Ignored while no footer is attached, as right after show.
        footer?.onValidationChanged(state)
    }

    override fun onAnswerSubmitted(answer: SurveyAnswer, submit: Boolean) {
        // Answers reported with submit false stop here; only immediate submits are stored and move
        // the survey on.
        if (submit) submit(listOf(answer))
    }

    override fun onSubmit() {
        // Nothing happens until a screen has been recorded for the current point.
        val screen = screen ?: return
        // An optional point may be passed without an answer; it is then stored as an empty one.
        if (!screen.hasAnswer() && !screen.isAnswerOptional()) return
        // Example: an optional point left blank sends one empty SurveyAnswer, so the point still
        // gets a stored entry and the survey moves on.
        submit(screen.getAnswers().ifEmpty { listOf(SurveyAnswer()) })
    }

    /**
     * Next and submit share one path, including the optional-point rule.
     */
    override fun onNext() = onSubmit()

    override fun onBack() {
        // Shows the last answered point again; its stored answer stays. On the first point the
        // history is empty and nothing happens.
        history.removeLastOrNull()?.let(::show)
    }

    private fun submit(answers: List<SurveyAnswer>) {
        // Nothing is submitted before start has created a controller.
        val controller = controller ?: return
        val point = controller.surveyPoint
        val result = controller.buildSubmitPayload(answers)
        // The logic target from the payload overrides point order; next is null after the last
        // point or when the target is not in this survey.
        val next = nextPoint(point, result.logicTargetId)
        // Every answer of the final submit is marked finished before storing, so the stored record
        // shows the response ended.
        if (next == null) answers.forEach { it.finished = true }
        // Traits with a null value are left out; for example, traits a=1 and b=null give
        // attributes {a=1}.
        val attributes = persistenceManager.getTraits().mapNotNull { trait -> trait.value?.let { trait.key to it } }.toMap()
        // The answer is stored and tracked before the survey moves on, so it is kept even when the
        // survey ends here.
        persistenceManager.addAnswer(
            AnsweredSurveyPoint(result.surveyQuestionId, answers, responseUuid, survey.id, VisitorData(visitorUuid, attributes))
        )
        surveyTracker.onAnswerSubmitted(responseUuid, visitorUuid, AnswerDetails(survey, point, answers))
        if (next == null) {
            end()
        } else {
            // history grows only here, so going back and submitting again pushes the point again.
            history.addLast(point)
            show(next)
        }
    }

    /**
     * A logic target that is not a point of this survey ends it.
     */
    private fun nextPoint(point: SurveyPoint, logicTargetId: Long?): SurveyPoint? =
        if (logicTargetId != null) survey.points.find { it.id == logicTargetId }
        else survey.points.getOrNull(survey.points.indexOf(point) + 1)

    private fun show(point: SurveyPoint) {
        val controller = controllerFor(point)
        this.controller = controller
        // Cleared before the new card is committed, because its screen and footer register again
        // through showScreen and showFooter.
        screen = null
        footer = null
        // The card kind depends only on the point's answer type.
        val card = presenterFactory.createMatrixPresenter(point.answerType)
        card.presenter = controller
        card.displayEngine = this
        // commitNow replaces the previous card synchronously instead of queueing the change.
        activity.supportFragmentManager.beginTransaction().replace(containerId, card).commitNow()
    }

    /**
     * Only these four point kinds can be shown; any other kind throws when it is reached, which
     * can be partway through a survey.
     */
    private fun controllerFor(point: SurveyPoint): SurveyPointController<*> = when (point) {
        is SurveyNpsSurveyPoint -> NpsSurveyPoint(point, this)
        is SurveyCtaSurveyPoint -> CtaPointController(point, this)
        is SurveyFormSurveyPoint -> FormSurveyPoint(point, this)
        is SurveyQuestionSurveyPoint -> QuestionSurveyPoint(point, this)
        else -> throw IllegalArgumentException("Unsupported survey point: ${point.type}")
    }

    private fun end() {
        // finish is skipped when the activity is already finishing, but onEnd still runs every
        // time.
        if (!activity.isFinishing) activity.finish()
        onEnd()
    }
}

/**
 * Maps text, possibly null, to its formatted form.
 */
fun interface TextFormatter {
    fun format(text: String?): String?
}

/**
 * Finds the logic entry whose range holds an answer id; an open end accepts any value.
 */
object RangeLogicResolver {
    /**
     * Open ends default to the Long extremes. Example: entries (null to 5 goes to 10) and (6 to
     * null goes to 20) send 3 to 10 and 7 to 20. The first match in list order wins, and no match
     * gives null.
     */
    fun resolve(solvableId: Long, rangeLogicList: List<RangeLogic>): Long? =
        rangeLogicList.firstOrNull {
            (it.rangeFrom ?: Long.MIN_VALUE) <= solvableId && solvableId <= (it.rangeTo ?: Long.MAX_VALUE)
        }?.nextSurveyPointId
}
