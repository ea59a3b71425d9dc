/*
 * Keeps one nullable value and a list of observer callbacks. observe and dispatch both lock on the
 * instance, so registration and delivery never interleave across threads.
 */
package observable

/**
 * A value that arrives later and may change. Observers get the current value at once, if there is
 * one, then every posted value, on the thread that posts it.
 */
abstract class AsyncValue<out T> {
    private var value: @UnsafeVariance T? = null
    private var observers: List<(T) -> Unit> = emptyList()

    fun currentValue(): T? = value

    @Synchronized
    fun observe(observer: (T) -> Unit) {
        // The list is replaced rather than changed in place, so a dispatch loop already running
        // keeps iterating its own copy.
        observers += observer
        value?.let(observer)
    }

    @Synchronized
    protected fun dispatch(newValue: @UnsafeVariance T?) {
        value = newValue
        // Null is stored but never delivered, so observers receive only non-null values.
        if (newValue != null) observers.forEach { it(newValue) }
    }
}

/**
 * Covariant, so that a state of a type also serves where a state of its nullable type is wanted.
 */
class MutableState<out T> : AsyncValue<T>() {
    /**
     * Posting null clears the value without notifying observers.
     */
    fun post(newValue: @UnsafeVariance T?) = dispatch(newValue)
}
