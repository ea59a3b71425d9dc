/*
 * Helpers that colour TextView text and links and render HTML with tappable links.
 */
package survey.extensions

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

internal fun TextView.setTextAndLinkColor(color: Int) {
    setTextColor(color)
    setLinkTextColor(color)
}

internal fun TextView.setHtmlText(text: String?) {
    // The view is hidden for null or blank text, yet text is still set, to an empty string when
    // null.
    visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    this.text = SpannableString(HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
    isClickable = true
    setLinksClickable(true)
    // Without LinkMovementMethod the rendered links would show but not respond to taps.
    movementMethod = LinkMovementMethod.getInstance()
}
