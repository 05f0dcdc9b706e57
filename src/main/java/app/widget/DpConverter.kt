/*
 * Divides pixels by the system display density, so 300 px at density 2 gives 150 dp.
 */
package app.widget

import android.content.res.Resources

/**
 * Converts pixels to dp with the screen's display metrics.
 */
object DpConverter {
    fun toDp(px: Int): Float = px / Resources.getSystem().displayMetrics.density
}
