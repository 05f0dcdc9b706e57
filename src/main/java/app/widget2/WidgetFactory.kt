package app.widget2

import app.widget.EventsEntryData
import app.widget.WidgetLayout
import app.widget.WidgetSizeSelector

/**
 * The compact layout gets no widgetId because it never reads widget size options.
 */
class WidgetFactory(val data: EventsEntryData) : WidgetSizeSelector() {

    override fun getWideLayout(): WidgetLayout {
        return LargeWidget(data, widgetId)
    }

    override fun getMediumLayout(): WidgetLayout {
        return MediumWidget(data, widgetId)
    }

    override fun getCompactLayout(): WidgetLayout {
        return SmallWidget(data)
    }

}
