/*
 * An empty subtype of BaseSurveyFragment that keeps its color scheme parameter.
 */
package survey.linearscale

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class LinearScaleBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
