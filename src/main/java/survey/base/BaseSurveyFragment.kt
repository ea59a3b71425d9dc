/*
 * Declares the base question screen, the listener it reports to, and the per-point state store.
 * The engine calls attach before the screen's view is created, because onViewCreated casts the
 * stored scheme and subclasses use the listener and the store from then on. One AnswerStateStore
 * lives as long as its engine, so screens save a Bundle when stopped and reload it in
 * readArguments when shown again.
 */
package survey.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * Base of every question screen. When the view exists, bindViews runs first, then
 * applyColorScheme, then the set-up hook readArguments, so set-up can use both.
 */
abstract class BaseSurveyFragment<T : ColorScheme> : Fragment() {
    lateinit var surveyPointListener: SurveyPointListener
    private lateinit var scheme: ColorScheme
    private lateinit var states: AnswerStateStore

    /**
     * Hands the screen what the display engine gives it before the screen is shown.
     */
    fun attach(colorScheme: ColorScheme, listener: SurveyPointListener, stateStore: AnswerStateStore) {
        scheme = colorScheme
        surveyPointListener = listener
        states = stateStore
    }

    abstract fun bindViews(view: View)

    abstract fun applyColorScheme(colorScheme: T)

    open fun readArguments() {}

    open fun getAnswers(): List<SurveyAnswer> = emptyList()

    /**
     * By default a screen counts as answered when getAnswers is non-empty; screens with stricter
     * rules, such as required fields, override this.
     */
    open fun hasAnswer(): Boolean = getAnswers().isNotEmpty()

    open fun isAnswerOptional(): Boolean = false

    fun stateStore(): AnswerStateStore = states

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Unchecked cast: T must match the scheme passed to attach.
        applyColorScheme(scheme as T)
        readArguments()
    }
}

/**
 * What a question screen reports to the display engine. submit true asks to submit the answer at
 * once.
 */
interface SurveyPointListener {
    fun onValidationStateChanged(state: QuestionValidationState)
    fun onAnswerSubmitted(answer: SurveyAnswer, submit: Boolean)
}

/**
 * Screen state kept per survey point while a survey is shown, so a screen shown again restores it.
 */
class AnswerStateStore {
    /**
     * Keys are survey point ids; saving again for the same id replaces the earlier Bundle.
     */
    private val states = mutableMapOf<Long, Bundle>()

    fun load(id: Long): Bundle? = states[id]

    fun save(id: Long, bundle: Bundle) {
        states[id] = bundle
    }
}
