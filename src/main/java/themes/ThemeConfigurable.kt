/*
 * Lets a factory be switched to a theme and cleared again.
 */
package themes

import com.talsano.surveys.entities.survey.theme.ThemeType

interface ThemeConfigurable {

    fun reset()

    fun setThemeType(themeType: ThemeType)
}
