/*
 * Shows a single-choice question as a SeekBar whose positions index the point's answers, with the
 * chosen answer's text in a label. readArguments sets the range, selects the restored index or
 * else the slider's current progress, and only then attaches the listener, so that first select
 * does not come back through it; after that every progress change goes through select. select
 * keeps selectedIndex, the thumb, the label and a valid state in step. getAnswers maps
 * selectedIndex back to an answer and onStop saves it.
 */
package survey.slider.micro

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import answers.toSurveyAnswer
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import survey.extensions.getRequiredParcelable
import survey.slider.SliderBaseFragment

/**
 * Slider screen: the slider's steps are the point's answers, and the chosen one shows above it.
 * A step is chosen from the start.
 */
class SliderFragment : SliderBaseFragment<MicroColorScheme>() {
    private val surveyPoint by lazy { getRequiredParcelable<SurveyQuestionSurveyPoint>(SURVEY_POINT) }
    /**
     * Empty when the point has no answers.
     */
    private val options get() = surveyPoint.answers.orEmpty()
    private lateinit var slider: SeekBar
    private lateinit var valueText: TextView
    private var selectedIndex: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.slider, container, false)

    override fun bindViews(view: View) {
        slider = view.findViewById(ViewIds.slider)
        valueText = view.findViewById(ViewIds.sliderValue)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        slider.progressTintList = ColorStateList.valueOf(colorScheme.answer)
        slider.thumbTintList = ColorStateList.valueOf(colorScheme.button)
        valueText.setTextColor(colorScheme.answer)
    }

    override fun readArguments() {
        // Positions run from 0 to the last answer index: 5 answers give 0..4, and no answers give
        // 0, a single position.
        slider.max = (options.size - 1).coerceAtLeast(0)
        // The step the slider shows is the chosen one: the restored step, else the first.
        select(stateStore().load(surveyPoint.id)?.getInt(SELECTED_INDEX) ?: slider.progress)
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so programmatic changes select too.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = select(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * This always reports valid because a position is always chosen; an index with no answer
     * leaves the label empty.
     */
    private fun select(index: Int) {
        selectedIndex = index
        slider.progress = index
        valueText.text = options.getOrNull(index)?.possibleAnswer
        surveyPointListener.onValidationStateChanged(QuestionValidationState(true, false))
    }

    /**
     * A null or out-of-range index gives no answer.
     */
    override fun getAnswers(): List<SurveyAnswer> =
        listOfNotNull(selectedIndex?.let { options.getOrNull(it) }?.toSurveyAnswer())

    override fun onStop() {
        super.onStop()
        // The position index is saved, not an answer id, and a load without the key reads as 0,
        // the first position.
        stateStore().save(surveyPoint.id, Bundle().apply { selectedIndex?.let { putInt(SELECTED_INDEX, it) } })
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint) =
            SliderFragment().apply { arguments = bundleOf(SURVEY_POINT to surveyPoint) }
    }

    private companion object {
        const val SURVEY_POINT = "SURVEY_POINT"
        const val SELECTED_INDEX = "SELECTED_INDEX"
    }
}
