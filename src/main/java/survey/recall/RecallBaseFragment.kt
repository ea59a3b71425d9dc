/*
 * A bare BaseSurveyFragment subtype, generic over the color scheme, with no members.
 */
package survey.recall

import com.talsano.surveys.entities.survey.theme.ColorScheme
import survey.base.BaseSurveyFragment

abstract class RecallBaseFragment<T : ColorScheme> : BaseSurveyFragment<T>()
