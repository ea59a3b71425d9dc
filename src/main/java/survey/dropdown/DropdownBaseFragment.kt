/*
 * Common base type for dropdown screens; it adds nothing to BaseSurveyFragment.
 */
package survey.dropdown

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class DropdownBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
