/*
 * Declares the fragment builders a theme must supply: one method per question kind, plus
 * createPresenter for the navigation or submit part of a point. Each return type uses out
 * ColorScheme, so an implementation may return fragments bound to a narrower scheme, as
 * DefaultSurveyViewFactory does with MicroColorScheme. Callers choose the method that matches the
 * point's kind, because the interface itself does no dispatch.
 */
package themes

import survey.base.BaseDisplayFragment
import survey.base.FragmentArgs
import survey.base.BaseQuestionFragment
import survey.linearscale.LinearScaleBaseFragment
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.rating.RatingBaseFragment
import survey.cta.CtaBaseFragment
import survey.form.FormBaseFragment
import app.survey.point.ThemedSurveyPoint
import survey.slider.SliderBaseFragment
import survey.checkbox.CheckboxBaseFragment
import survey.recall.RecallBaseFragment
import survey.base.BaseSurveyFragment
import survey.numerical.NumericalBaseFragment
import survey.dropdown.DropdownBaseFragment
import survey.tag.TagBaseFragment

interface SurveyPresenterFactory {

    /**
     * Takes a plain answer-type string rather than a point. DefaultSurveyViewFactory maps only
     * "matrix" to a distinct fragment.
     */
    fun createMatrixPresenter(answerType: String): BaseDisplayFragment<out ColorScheme>

    /**
     * NPS has its own point subtype and returns a ThemedSurveyPoint rather than a fragment base
     * class.
     */
    fun createNpsPresenter(
        surveyPoint: SurveyNpsSurveyPoint
    ): ThemedSurveyPoint<out ColorScheme>

    fun createOpenQuestionPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            BaseSurveyFragment<out ColorScheme>

    fun createNumericalMicroPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            NumericalBaseFragment<out ColorScheme>

    fun createRatingPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            RatingBaseFragment<out ColorScheme>

    fun createFormPresenter(surveyPoint: SurveyFormSurveyPoint):
            FormBaseFragment<out ColorScheme>

    fun createSliderPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            SliderBaseFragment<out ColorScheme>

    fun createIntroPresenter(): CtaBaseFragment<out ColorScheme>

    fun createCheckboxPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            CheckboxBaseFragment<out ColorScheme>

    fun createDropdownPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            DropdownBaseFragment<out ColorScheme>

    fun createLinearScalePresenter(surveyPoint: SurveyQuestionSurveyPoint):
            LinearScaleBaseFragment<out ColorScheme>

    fun createTagPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            TagBaseFragment<out ColorScheme>

    fun createRecallPresenter(
        surveyPoint: SurveyQuestionSurveyPoint,
        introductionAfterRecalling: String,
        titleAfterRecalling: String
    ): RecallBaseFragment<out ColorScheme>

    /**
     * Takes the generic SurveyPoint with FragmentArgs, because the fragment chosen depends on the
     * config and on the point type rather than on one question kind.
     */
    fun createPresenter(
        surveyPoint: SurveyPoint,
        config: FragmentArgs
    ): BaseQuestionFragment<out ColorScheme>

}
