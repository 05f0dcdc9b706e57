/*
 * Draws one widget instance from EventsEntryData. With no events it shows a fixed layout whose
 * message is rendered into a bitmap and which opens MainActivity when tapped. Otherwise
 * WidgetFactory picks a layout for the given widget id and builds its views. EventsWidget calls
 * this once per instance id.
 */
package com.obmelix.academic

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import app.widget.EventsEntryData
import app.widget.TextBitmapBuilder
import app.widget.TextSize
import app.widget2.WidgetFactory
import widgetcore.PendingIntentHelper

/**
 * Used only through its companion, so it is never instantiated.
 */
abstract class WidgetUpdater {
    companion object {
        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            data: EventsEntryData
        ) {
            val remoteViews = if (data.events.isEmpty()) {
                RemoteViews(context.packageName, R.layout.events_widget_initial).apply {
                    val lang = data.lang
                    // Only "ar" and "fr" have their own text, and every other language code falls
                    // back to English.
                    val text = when (lang){
                        "ar" -> "لا توجد مناسبات قادمة"
                        "fr" -> "Aucun événement à venir"
                        else -> "No upcoming events"
                    }
                    setOnClickPendingIntent(
                        R.id.widget_container,
                        PendingIntentHelper.getActivity(context, MainActivity::class.java)
                    )
                    // The message is drawn by TextBitmapBuilder at medium size and placed on an
                    // image view, with lang passed along with the text.
                    setImageViewBitmap(
                        R.id.widget_message,
                        TextBitmapBuilder(context, text, lang)
                            .setTextStyle(TextSize.Medium)
                            .build(),
                    )
                }
            } else {
                // The factory receives the manager and widget id so it can choose the layout for
                // this instance before building the views.
                WidgetFactory(data).selectLayout(context, appWidgetManager, appWidgetId).createViews(context)
            }
            // The whole view tree of the instance is replaced on each call.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
    }
}
