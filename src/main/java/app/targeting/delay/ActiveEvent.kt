/*
 * Records a fired event's name, properties, invocation time and optional history.
 */
package app.targeting.delay

import com.talsano.surveys.entities.models.ActiveEventHistory

data class ActiveEvent(
    val name: String,
    val properties: Map<String, String>,
    val invokeTimeMs: Long,
    val history: ActiveEventHistory?,
)
