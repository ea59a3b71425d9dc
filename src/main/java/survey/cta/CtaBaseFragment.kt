/*
 * Abstract base that ties call-to-action fragments to a color-scheme-typed survey fragment.
 */
package survey.cta

import survey.base.BaseSurveyFragment
import com.talsano.surveys.entities.survey.theme.ColorScheme

abstract class CtaBaseFragment<T: ColorScheme> : BaseSurveyFragment<T>()
