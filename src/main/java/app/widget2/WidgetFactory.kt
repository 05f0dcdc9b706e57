/*
 * Supplies the widget class for each size that WidgetSizeSelector asks for. Each getter builds a
 * new instance on every read, and only the large and medium widgets take widgetId.
 */
package app.widget2

import app.widget.EventsEntryData
import app.widget.WidgetLayout
import app.widget.WidgetSizeSelector

class WidgetFactory(val data: EventsEntryData) : WidgetSizeSelector() {

    override val wideLayout: WidgetLayout
        get() {
            return LargeWidget(data, widgetId)
        }

    override val mediumLayout: WidgetLayout
        get() {
            return MediumWidget(data, widgetId)
        }

    override val compactLayout: WidgetLayout
        get() {
            return SmallWidget(data)
        }

}
