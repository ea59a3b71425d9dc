/*
 * Expands one config into a trigger per screen name, each sharing the config's delay.
 */
package app.targeting.delay

import app.config.ScreenDelayConfig

internal fun ScreenDelayConfig.toScreenDelayTriggers(): List<ScreenDelayTrigger> {
    return screenNames.map { screenName ->
        ScreenDelayTrigger(screenName, delayInSeconds)
    }
}
