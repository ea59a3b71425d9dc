/*
 * Plain immutable holders for a parsed survey and its theme, settings and triggers. Parts a survey
 * may omit are nullable.
 */
package model

import app.config.ScreenDelayConfig
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.survey.theme.ThemeType

/**
 * A survey of the workspace: its points in order, how it looks, and what shows it.
 */
class Survey(
    val id: String,
    val name: String,
    val points: List<SurveyPoint>,
    val theme: Theme,
    val settings: SurveySettings?,
    val triggers: List<Trigger>,
    val screens: ScreenDelayConfig?,
)

/**
 * The theme's settings may be null, and MicroSurveyHeader treats null as not hiding the close
 * button.
 */
class Theme(val type: ThemeType, val colorScheme: MicroColorScheme, val settings: ThemeSettings?)

/**
 * These are the display flags. MicroSurveyHeader reads hideCloseButton and hides its close button
 * only when the flag is true.
 */
class ThemeSettings(val fullScreen: Boolean, val hideFooter: Boolean, val hideCloseButton: Boolean)

/**
 * threshold: the percent (0 to 100) of visitors sampled in; orientation: "portrait" or "landscape" to
 * show only in that orientation.
 */
class SurveySettings(
    val showProgressBar: Boolean,
    val threshold: Double?,
    val orientation: String?,
    val messages: SurveyMessages?,
)

/**
 * An event trigger; settings.delay (ms) waits after the event before the survey shows.
 */
class Trigger(val name: String, val settings: TriggerSettings)

class TriggerSettings(val delay: Long?)
