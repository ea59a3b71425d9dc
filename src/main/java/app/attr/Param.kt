/*
 * Holds a key and a nullable string value; the typed constructors turn numbers, booleans and dates
 * into that string, and equality and hashing use both fields.
 */
package app.attr

import java.util.Date
import app.formatting.format

open class Param {
    @JvmField
    val key: String
    @JvmField
    val value: String?

    constructor(key: String, value: String?) {
        this.key = key
        this.value = value
    }

    constructor(key: String, value: Number) : this(key, value.toString())
    constructor(key: String, value: Boolean) : this(key, value.toString())
    constructor(key: String, value: Date) : this(key, format(value))

    fun isValueNull(): Boolean = value == null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Param) return false

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = key.hashCode()
        // A null value adds 0, which matches equals, where two null values count as equal.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
