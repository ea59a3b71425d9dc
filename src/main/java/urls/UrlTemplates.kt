/*
 * Substitutes ids into a URL template by literal replacement of every occurrence of each
 * placeholder.
 */
package urls

object UrlTemplates {
    /**
     * Fills {surveyId} and {responseUuid} in the workspace's template; no template gives "".
     */
    fun buildPanelAnswerUrl(template: String?, surveyId: String, surveyPointUuid: String): String =
        template.orEmpty().replace("{surveyId}", surveyId).replace("{responseUuid}", surveyPointUuid)
}
