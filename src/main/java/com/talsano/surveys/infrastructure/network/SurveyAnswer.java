/*
 * A mutable answer record that is sent to the API and stored between sends. It is compared by
 * value. fields() gathers the eight fields in one fixed order, and both equals and hashCode use
 * that order, so the two stay consistent.
 */
package com.talsano.surveys.infrastructure.network;

import java.io.Serializable;
import java.util.Objects;

/**
 * One answer as it is sent to the API. Mutable with a no-argument constructor: screens fill it
 * field by field.
 */
public class SurveyAnswer implements Serializable {
    public Long questionAnswerId;
    public Long answerId;
    public String answer;
    public String content;
    public String answerType;
    public String matrixGroupName;
    public String matrixColumnName;
    public Boolean finished;

    private Object[] fields() {
        return new Object[] {questionAnswerId, answerId, answer, content, answerType, matrixGroupName, matrixColumnName, finished};
    }

    @Override
    public boolean equals(Object other) {
        // Arrays.equals compares element by element with equals, and two nulls count as equal.
        return other instanceof SurveyAnswer && java.util.Arrays.equals(fields(), ((SurveyAnswer) other).fields());
    }

    @Override
    public int hashCode() {
        // The array is passed as the varargs array itself, so the hash covers the eight elements,
        // which matches what equals compares.
        return Objects.hash(fields());
    }
}
