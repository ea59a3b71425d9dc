/*
 * Common base type for checkbox screens; it adds nothing to BaseSurveyFragment.
 */
package survey.checkbox

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class CheckboxBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
