/*
 * Abstract base that narrows BaseSurveyFragment to screens themed by some ColorScheme subtype.
 */
package survey.form

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class FormBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
