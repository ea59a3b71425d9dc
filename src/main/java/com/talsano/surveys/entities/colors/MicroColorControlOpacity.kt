/*
 * Each constant holds the alpha fraction that a colour is drawn with in that role.
 */
package com.talsano.surveys.entities.colors

/**
 * Opacities (0 to 1) the MICRO theme applies to its colours.
 */
enum class MicroColorControlOpacity(val opacityValue: Float) {
    SurveyBackgroundDim(0.3f),
    Divider(0.2f),
    AnswerBackground(0.1f),
    AnswerSelected(0.35f),
}
