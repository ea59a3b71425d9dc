package app.config

/**
 * The screens a survey shows on, once one of them has been active for delayInSeconds.
 */
class ScreenDelayConfig(val screenNames: List<String>, val delayInSeconds: Int)
