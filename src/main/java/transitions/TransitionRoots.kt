/*
 * Supplies a fresh transition and uses a row's parent as the scene root.
 */
package transitions

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Transition

/**
 * Where list rows animate their changes: the list that holds the row.
 */
object TransitionRoots {
    val root: Transition
        get() = AutoTransition()

    /**
     * The row must be attached to a parent, or the cast fails.
     */
    fun rootOf(holder: RecyclerView.ViewHolder): ViewGroup = holder.itemView.parent as ViewGroup
}
