/*
 * Shows one rating question as a smiley scale when the point's settings are smiley scale settings,
 * else as a row of shapes. readArguments restores a selection saved in stateStore under the
 * point's id, binds the visible view with it and routes that view's taps to onAnswerSelected,
 * which marks the question valid and submits at once. getAnswers and onStop read the selection
 * back from the view that the same settings test picks. bindViews must run before applyColorScheme
 * and readArguments, which use its lateinit views.
 */
package survey.rating.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import answers.toSurveyAnswer
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.shape.micro.MicroShapeView
import com.talsano.surveys.presentation.question.smileyscale.micro.MicroSmileyScaleView
import survey.extensions.getRequiredParcelable
import survey.rating.RatingBaseFragment
import utils.DeviceUtils

/**
 * Rating screen: smileys for smiley scale settings, else shapes. A tap submits the answer.
 */
class RatingFragment : RatingBaseFragment<MicroColorScheme>() {
    /**
     * Read from the arguments Factory sets, on first use.
     */
    private val surveyPoint by lazy { getRequiredParcelable<SurveyQuestionSurveyPoint>(SURVEY_POINT) }
    /**
     * A getter, so each use re-tests the settings; null for any other settings type or for none.
     */
    private val smileySettings get() = surveyPoint.settings as? SurveyPointSmileyScaleSettings
    private lateinit var shapeView: MicroShapeView
    private lateinit var smileyView: MicroSmileyScaleView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.rating, container, false)

    override fun bindViews(view: View) {
        shapeView = view.findViewById(ViewIds.shapeRating)
        smileyView = view.findViewById(ViewIds.smileyRating)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        shapeView.setColorScheme(colorScheme)
        smileyView.setColorScheme(colorScheme)
    }

    override fun readArguments() {
        // containsKey is checked because getLong returns 0 for a missing key, which could match a
        // real answer id.
        val savedId = stateStore().load(surveyPoint.id)?.takeIf { it.containsKey(SELECTED_ANSWER_ID) }?.getLong(SELECTED_ANSWER_ID)
        val selected = surveyPoint.answers?.firstOrNull { it.id == savedId }
        val smiley = smileySettings != null
        smileyView.visibility = if (smiley) View.VISIBLE else View.GONE
        shapeView.visibility = if (smiley) View.GONE else View.VISIBLE
        if (smiley) {
            smileyView.bindAnswers(surveyPoint.answers.orEmpty(), selected, smileySettings)
            smileyView.onAnswerSelected = ::onAnswerSelected
        } else {
            val width = DeviceUtils.screenWidth(resources)
            // The width is in pixels for the current orientation.
            shapeView.bindPoint(DeviceUtils.isLandscape(resources), surveyPoint, selected, width, 0)
            shapeView.setOnShapeItemClickListener { onAnswerSelected(it) }
        }
        // A restored selection makes the question valid right away; with none, nothing is reported
        // here.
        if (selected != null) surveyPointListener.onValidationStateChanged(QuestionValidationState(true, false))
    }

    private fun selectedAnswer(): QuestionPointAnswer? =
        if (smileySettings != null) smileyView.selectedAnswer else shapeView.selectedAnswer

    /**
     * Empty with no selection, else exactly one answer.
     */
    override fun getAnswers(): List<SurveyAnswer> = listOfNotNull(selectedAnswer()?.toSurveyAnswer())

    private fun onAnswerSelected(answer: QuestionPointAnswer) {
        surveyPointListener.onValidationStateChanged(QuestionValidationState(true, false))
        surveyPointListener.onAnswerSubmitted(answer.toSurveyAnswer(), true)
    }

    override fun onStop() {
        super.onStop()
        // An empty bundle is saved when nothing is selected, so the next load finds no key and
        // restores nothing.
        stateStore().save(surveyPoint.id, Bundle().apply { selectedAnswer()?.let { putLong(SELECTED_ANSWER_ID, it.id) } })
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint) =
            RatingFragment().apply { arguments = bundleOf(SURVEY_POINT to surveyPoint) }
    }

    private companion object {
        const val SURVEY_POINT = "SURVEY_POINT"
        const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
    }
}
