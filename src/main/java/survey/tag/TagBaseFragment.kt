/*
 * TagFragment's parent; an empty BaseSurveyFragment subtype over a color scheme.
 */
package survey.tag

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class TagBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
