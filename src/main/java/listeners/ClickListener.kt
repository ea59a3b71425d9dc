package listeners

import android.view.View

/**
 * Click listener whose subclasses implement handleClick.
 */
abstract class ClickListener : View.OnClickListener {
    abstract fun handleClick(v: View)

    override fun onClick(v: View) = handleClick(v)
}
