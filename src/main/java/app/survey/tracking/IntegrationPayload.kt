/*
 * Wraps one string, boolean or number. The private constructor blocks other types, and equality
 * and hash come from the wrapped value alone.
 */
package app.survey.tracking

class IntegrationPayload private constructor (val value: Any) {
    constructor(value: String): this(value as Any)
    constructor(value: Boolean): this(value as Any)
    constructor(value: Number): this(value as Any)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as IntegrationPayload

        return value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
