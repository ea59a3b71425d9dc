/*
 * Listener tied to a provider name that contributes payload maps.
 */
package app.survey.tracking

open class IntegrationListener : SurveyListener() {
    open val provider: String = ""
    open fun getPayloads(): Map<String, IntegrationPayload> = emptyMap()
}
