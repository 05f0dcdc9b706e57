/*
 * Picks one of three layouts from the size the launcher reports for a widget instance.
 * selectLayout records the id and reads size options that depend on orientation. DpConverter and
 * dpToCells turn that size into columns and rows, and the counts are compared against thresholds
 * to return the wide, medium or compact layout, all supplied by subclasses.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle

abstract class WidgetSizeSelector {
    abstract val wideLayout: WidgetLayout
    abstract val mediumLayout: WidgetLayout
    abstract val compactLayout: WidgetLayout

    /**
     * Overwritten on each selectLayout call and read-only outside the class.
     */
    var widgetId: Int = 0
        private set

    // Number of home-screen cells that fit into the given size in dp
    fun dpToCells(size: Float): Int {
        val optimalCellSize = 70
        val paddingReserve = 30f
        var cells = 2
        // Grows cells until cells*70-30 reaches size, then returns one fewer; e.g. 200 dp gives
        // 110, 180, then 250 stops at 4 and returns 3, and any size up to 110 returns 1.
        while ((cells * optimalCellSize - paddingReserve) < size) {
            cells++
        }
        return cells - 1
    }

    fun selectLayout(context: Context, appWidgetManager: AppWidgetManager?, appWidgetId: Int): WidgetLayout {
        widgetId = appWidgetId
        val options: Bundle? = appWidgetManager?.getAppWidgetOptions(appWidgetId)

        // Portrait reads the min width and max height, other orientations the max width and min
        // height; a null manager or options bundle gives 0, which ends up as 1 cell.
        val (minWidth, minHeight) = when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> {
                val width = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
                val height = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: 0
                width to height
            }
            else -> {
                val width = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ?: 0
                val height = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0
                width to height
            }
        }

        val dpWidth = DpConverter.toDp(minWidth)
        val dpHeight = DpConverter.toDp(minHeight)
        val availableColumns = dpToCells(dpWidth)
        val availableRows = dpToCells(dpHeight)

        println("minWidth: ${DpConverter.toDp(minWidth)} minHeight: ${DpConverter.toDp(minHeight)}")
        println("rows: $availableRows columns: $availableColumns")

        // Wide needs more than 12 rows and at least 12 columns, medium needs at most 12 rows and
        // at least 12 columns; e.g. 13 rows by 12 columns gives wide, and any count of 10 or 11
        // columns gives compact.
        if (availableRows > 12 || availableColumns >= 10) {
            if (availableRows <= 12 && availableColumns >= 12) return mediumLayout
            if (availableColumns >= 12) return wideLayout
        }
        return compactLayout
    }
}
