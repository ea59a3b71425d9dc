/*
 * Reads a required Parcelable argument from a survey fragment. It picks the API-appropriate Bundle
 * call and fails fast when the value is absent.
 */
package survey.extensions

import android.os.Build
import android.os.Parcelable
import survey.base.BaseSurveyFragment

internal fun <T> BaseSurveyFragment<*>.getRequiredParcelable(key: String): T {
    val bundle = requireArguments()
    val arg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // On API 33 and above the value is read with Any as the class and then cast to Parcelable.
        bundle.getParcelable(key, Any::class.java) as Parcelable?
    } else {
        @Suppress("DEPRECATION")
        bundle.getParcelable<Parcelable>(key)
    }
    @Suppress("UNCHECKED_CAST")
    return (arg ?: throw IllegalStateException("SurveyPoint argument is missing.")) as T
}
