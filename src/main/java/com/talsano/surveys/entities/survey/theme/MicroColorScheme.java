/*
 * An immutable MICRO theme palette of four colour ints. parseSurvey fills it from colour strings,
 * and the views read it when they apply a scheme.
 */
package com.talsano.surveys.entities.survey.theme;

/**
 * Colours of the MICRO theme, as ARGB ints. Java, so that both scheme.answer and
 * scheme.getAnswer() serve Kotlin callers.
 */
public class MicroColorScheme extends ColorScheme {
    private final int answer;
    private final int question;
    private final int background;
    private final int button;

    /**
     * The values come from Color.parseColor, so each one already carries its alpha channel.
     */
    public MicroColorScheme(int answer, int question, int background, int button) {
        this.answer = answer;
        this.question = question;
        this.background = background;
        this.button = button;
    }

    public int getAnswer() {
        return answer;
    }

    public int getQuestion() {
        return question;
    }

    public int getBackground() {
        return background;
    }

    public int getButton() {
        return button;
    }
}
