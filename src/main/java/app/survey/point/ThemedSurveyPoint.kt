package app.survey.point

import survey.base.BaseSurveyFragment
import com.talsano.surveys.entities.survey.theme.ColorScheme

/**
 * Contains common logic for point themes and its implementations.
 *
 * @param <T> Color scheme defining color configuration for given survey point.
 */
abstract class ThemedSurveyPoint<T: ColorScheme> : BaseSurveyFragment<T>() {
}
