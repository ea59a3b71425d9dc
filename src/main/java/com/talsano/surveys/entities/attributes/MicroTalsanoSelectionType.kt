/*
 * The two ways an answer can be picked: alone or several together.
 */
package com.talsano.surveys.entities.attributes

enum class MicroTalsanoSelectionType { Radio, Checkbox }
