/*
 * Wall-clock milliseconds, open so a subclass can return another time.
 */
package timing

/**
 * The clock the targetings measure delays with.
 */
open class TimestampProvider {
    open fun currentTimeMs(): Long = System.currentTimeMillis()
}
