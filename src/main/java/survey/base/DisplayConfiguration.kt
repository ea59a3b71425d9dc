package survey.base

import display.SubmitOptions

/**
 * How a point is submitted and shown. hasExitTrigger: answering may end the survey through its
 * logic; disableInputInteractions: the point takes no input of its own.
 */
class DisplayConfiguration(
    val submitOptions: SubmitOptions,
    val hasExitTrigger: Boolean = false,
    val disableInputInteractions: Boolean = false,
) {
    /**
     * Points without input of their own let their content draw past the card's edges.
     */
    fun shouldClipChildren() = !disableInputInteractions
}
