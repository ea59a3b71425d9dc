/*
 * SliderFragment's parent, adding nothing to BaseSurveyFragment beyond the scheme type.
 */
package survey.slider

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class SliderBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
