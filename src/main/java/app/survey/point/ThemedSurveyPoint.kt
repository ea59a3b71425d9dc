package app.survey.point

import display.BaseSurveyFragment
import com.talsano.surveys.entities.survey.theme.ColorScheme

/**
 * Contains common logic for point themes and its implementations.
 *
 * @param <T> Color scheme defining color configuration for given survey point.
 */
internal abstract class ThemedSurveyPoint<T: ColorScheme> : BaseSurveyFragment<T>() {
}
