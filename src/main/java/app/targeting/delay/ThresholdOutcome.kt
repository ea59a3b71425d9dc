package app.targeting.delay

enum class ThresholdOutcome {
    SUCCESS,
    FAILURE;

    companion object {
        /**
         * Evaluates whether the given [value] qualifies for the trigger based on the given [threshold].
         *
         * For example, if the threshold is 2, and the value 12, the trigger should not execute.
         *
         * @param value measured value.
         * @param threshold configured threshold.
         * @return [ThresholdOutcome.SUCCESS] if the value qualifies, else [ThresholdOutcome.FAILURE].
         */
        fun evaluate(value: Double, threshold: Double?): ThresholdOutcome {
            // A missing or non-positive threshold never qualifies.
            if (threshold == null || threshold <= 0) {
                return FAILURE
            }
            // A value equal to the threshold qualifies: threshold 2 with value 2 succeeds. A NaN
            // value fails.
            return if (value <= threshold) SUCCESS else FAILURE
        }
    }
}
