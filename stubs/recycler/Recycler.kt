// Stand-in for the list view library's layout manager, its layout params and the bounds callback.
package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

interface BoundsCallback {
    fun rightEdge(view: View): Int

    fun leftEdge(view: View): Int

    fun parentEnd(): Int

    fun getChildAt(i: Int): View?

    fun getChildCount(): Int
}

/** Lays out the children of [group]. */
class LayoutManager(private val group: ViewGroup) {
    val width: Int
        get() = group.width

    fun getPaddingRight() = group.paddingRight

    fun getChildAt(i: Int): View? = group.getChildAt(i)

    /**
     * Counts hidden children too, which RecyclerView's LayoutManager leaves out.
     */
    fun getChildCount(): Int = group.childCount
}

class LayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /** The space item decorations take around the view. */
    @JvmField val decorInsets = Rect()
}
