/*
 * Open logging wrapper that writes messages at debug level and exceptions at error level with
 * their stack trace. Subclasses may override either method.
 */
package logging

import android.util.Log

/**
 * The SDK's log, written to logcat under the tag "Talsano".
 */
open class Logger {
    open fun log(message: String) {
        Log.d(TAG, message)
    }

    open fun logException(exception: Throwable) {
        Log.e(TAG, exception.message, exception)
    }

    private companion object {
        const val TAG = "Talsano"
    }
}
