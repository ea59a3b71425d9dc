/*
 * RatingFragment's parent; it declares nothing beyond BaseSurveyFragment and its scheme type.
 */
package survey.rating

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class RatingBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
