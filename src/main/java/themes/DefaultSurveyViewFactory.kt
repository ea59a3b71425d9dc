/*
 * Builds the question fragments for each kind of survey point, but only after setThemeType has set
 * the theme to MICRO. Every public create method first checks the stored theme and throws
 * IllegalArgumentException otherwise. It then hands its point to a static factory on the matching
 * fragment class. reset clears the theme, so create calls fail again until setThemeType is called
 * anew. createPresenter routes generic points through buildPresenter, which picks a navigation,
 * empty, call-to-action or submit fragment from the FragmentArgs.
 */
package themes

import survey.base.BaseDisplayFragment
import survey.base.FragmentArgs
import survey.base.BaseQuestionFragment
import survey.linearscale.LinearScaleBaseFragment
import app.csat.SurveyPointFragment
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.survey.theme.ThemeType
import com.talsano.surveys.presentation.question.numerical.micro.NumericalQuestionFragment
import survey.rating.RatingBaseFragment
import survey.tag.micro.TagFragment
import survey.cta.CtaBaseFragment
import survey.rating.micro.RatingFragment
import survey.form.FormBaseFragment
import survey.form.micro.FormFragment
import app.survey.point.ThemedSurveyPoint
import matrix.ui.RecallFragment
import survey.slider.SliderBaseFragment
import survey.slider.micro.SliderFragment
import nps.survey.view.NpsSurveyFragment
import survey.checkbox.CheckboxBaseFragment
import survey.recall.RecallBaseFragment
import survey.cta.CtaFragment
import survey.cta.PlaceholderCtaFragment
import survey.date.question.DateQuestionFragment
import survey.display.EmptySurveyFragment
import survey.display.NavigationSubmitFragment
import survey.display.SimpleSurveyFragment
import survey.display.SubmitFragment
import survey.display.TitleSurveyFragment
import survey.base.BaseSurveyFragment
import survey.numerical.NumericalBaseFragment
import survey.dropdown.DropdownBaseFragment
import survey.dropdown.micro.DropdownFragment
import survey.tag.TagBaseFragment

class DefaultSurveyViewFactory : SurveyViewFactory {

    // Null until set; every factory method supports only ThemeType.MICRO.
    private var themeType: ThemeType? = null

    /**
     * Checks the config in a fixed order. An introduction that is not yet completed wins over
     * everything, then an empty navigation, then the point type. For example, a config with an
     * introduction and isCompleted false yields NavigationSubmitFragment even when navigation is
     * empty.
     */
    private fun buildPresenter(
        point: SurveyPoint, config: FragmentArgs
    ): BaseQuestionFragment<MicroColorScheme> {
        return when {
            config.hasIntroduction() && !config.isCompleted -> {
                // Missing messages fall back to a default-constructed SurveyMessages, so this
                // fragment never receives null messages. The FragmentArgs built here is the
                // survey.display type, not the survey.base one taken as config.
                NavigationSubmitFragment.Factory.create(
                    survey.display.FragmentArgs(
                        point, config.displayMode,
                        config.messages ?: SurveyMessages(),
                        config.isFullWidthButton
                    )
                )
            }
            // Reached only when the introduction branch did not match. It yields a fragment built
            // without any data from the point or config.
            config.navigation.isEmpty -> {
                EmptySurveyFragment()
            }
            else -> {
                // The exact type string decides the cast: a point typed "SurveyCta" must be a
                // SurveyCtaSurveyPoint, or the cast throws ClassCastException. Any other type
                // falls through to the submit fragment, which also gets the back-enabled flag. In
                // both branches submitText stays null when messages is null and is passed on
                // unchanged.
                if (point.type == "SurveyCta")
                    CtaFragment.Factory.newInstance(
                        point as SurveyCtaSurveyPoint,
                        config.messages?.submitText,
                        config.isFullWidthButton
                    )
                else SubmitFragment.Factory.newInstance(
                    config.messages?.submitText,
                    config.isFullWidthButton,
                    config.navigation.isBackEnabled
                )
            }
        }
    }

    override fun createMatrixPresenter(answerType: String):
            BaseDisplayFragment<out ColorScheme> {
        // Every create method repeats this guard. While the theme is still null, because it was
        // never set or was reset, the message reads "current theme: null".
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        // Only an exact, case-sensitive "matrix" gives the simple fragment. Any other answer type,
        // including an empty string, gets the title fragment.
        return if (answerType == "matrix") SimpleSurveyFragment() else TitleSurveyFragment()
    }

    override fun createNpsPresenter(surveyPoint: SurveyNpsSurveyPoint):
            ThemedSurveyPoint<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return NpsSurveyFragment.NpsFragmentFactory.newInstance(surveyPoint)
    }

    override fun createOpenQuestionPresenter(
        surveyPoint: SurveyQuestionSurveyPoint
    ): BaseSurveyFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        // Fully qualified because the imported SurveyPointFragment is the app.csat class used for
        // linear scales. This is a different class with the same simple name.
        return app.survey.points.SurveyPointFragment.Factory.newInstance(surveyPoint)
    }

    /**
     * Clears the theme, so every create call throws until setThemeType is called again.
     */
    override fun reset() {
        themeType = null
    }

    override fun createNumericalMicroPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            NumericalBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return NumericalQuestionFragment.FragmentFactory.newInstance(surveyPoint)
    }

    override fun createRatingPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            RatingBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return RatingFragment.Factory.newInstance(surveyPoint)
    }

    override fun createFormPresenter(surveyPoint: SurveyFormSurveyPoint):
            FormBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return FormFragment.Factory.newInstance(surveyPoint)
    }

    override fun createSliderPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            SliderBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return SliderFragment.Factory.newInstance(surveyPoint)
    }

    override fun createIntroPresenter(): CtaBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return PlaceholderCtaFragment()
    }

    /**
     * Accepts any ThemeType, but create calls succeed only for MICRO. A later call replaces the
     * earlier value.
     */
    override fun setThemeType(themeType: ThemeType) {
        this.themeType = themeType
    }

    override fun createCheckboxPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            CheckboxBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return DateQuestionFragment.Factory.newInstance(surveyPoint)
    }

    override fun createDropdownPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            DropdownBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return DropdownFragment.Factory.newInstance(surveyPoint)
    }

    override fun createLinearScalePresenter(surveyPoint: SurveyQuestionSurveyPoint):
            LinearScaleBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return SurveyPointFragment.Factory.newInstance(surveyPoint)
    }

    override fun createTagPresenter(surveyPoint: SurveyQuestionSurveyPoint):
            TagBaseFragment<out ColorScheme> {

        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return TagFragment.Factory.newInstance(surveyPoint)
    }

    /**
     * Both recall strings go to the fragment unchanged, with no empty-string check here.
     */
    override fun createRecallPresenter(
        surveyPoint: SurveyQuestionSurveyPoint,
        introductionAfterRecalling: String,
        titleAfterRecalling: String
    ): RecallBaseFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return RecallFragment.Factory.newInstance(
            surveyPoint,
            introductionAfterRecalling,
            titleAfterRecalling
        )
    }

    /**
     * This is the only caller of buildPresenter, so the theme guard here also covers that private
     * method.
     */
    override fun createPresenter(
        surveyPoint: SurveyPoint, config: FragmentArgs
    ): BaseQuestionFragment<out ColorScheme> {
        if (themeType != ThemeType.MICRO) {
            throw IllegalArgumentException("No support for this question type in current theme: $themeType")
        }

        return buildPresenter(surveyPoint, config)
    }
}
