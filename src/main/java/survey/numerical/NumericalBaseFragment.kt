/*
 * Adds no members to BaseSurveyFragment and passes the color scheme type through.
 */
package survey.numerical

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class NumericalBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
