/*
 * Adapts View.OnClickListener so subclasses override handleClick, to which onClick forwards the
 * view unchanged.
 */
package listeners

import android.view.View

/**
 * Click listener whose subclasses implement handleClick.
 */
abstract class ClickListener : View.OnClickListener {
    abstract fun handleClick(view: View)

    override fun onClick(view: View) = handleClick(view)
}
