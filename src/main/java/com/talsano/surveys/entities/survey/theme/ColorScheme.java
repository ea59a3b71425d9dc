package com.talsano.surveys.entities.survey.theme;

import java.io.Serializable;

/**
 * Base of the colour schemes a theme gives its screens.
 */
public abstract class ColorScheme implements Serializable {
}
