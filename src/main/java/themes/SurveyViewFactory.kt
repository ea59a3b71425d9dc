/*
 * Joins theme selection and presenter creation into one type for implementers.
 */
package themes

interface SurveyViewFactory : ThemeConfigurable, SurveyPresenterFactory
