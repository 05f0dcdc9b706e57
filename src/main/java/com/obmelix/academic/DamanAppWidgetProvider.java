/*
 * Drives a home-screen widget that lists up to five upcoming events fetched from a web service. On
 * each update, onUpdate builds a fresh layout for every widget id, makes a tap open MainActivity,
 * and, when a network is connected, sends one GET request with an api-key header.
 * updateWidgetFromResponse handles both replies and failures. A reply whose "message" is
 * "Successfully" is cached in shared preferences and drawn together with today's Gregorian and
 * Hijri date line. Any other outcome redraws the events from the cached reply instead.
 * populateEvents fills the event rows, and getRemainingDaysText turns each event's date into a
 * countdown label.
 */
package com.obmelix.academic;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class DamanAppWidgetProvider extends AppWidgetProvider {

    /**
     * Pushes the layout to the widget manager for this id on every path that returns normally. The
     * layout shows the new reply, the cached reply, or only the tap handler when there is nothing
     * to draw.
     */
    private void updateWidgetFromResponse(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            // A reply without a "message" key throws JSONException here and ends up as an empty
            // widget.
            if(response.getString("message").equals("Successfully")) {

                // The whole reply is stored as text so that a later failed update can rebuild the
                // same rows; apply() writes in the background.
                editor.putString("response", response.toString()).apply();
                // Adding Events to the Layout
                populateEvents(views, response, context);
                // The date line is set only on this branch, so a redraw from the cache keeps the
                // layout's default date text.
                setTodayDate(views);

            }else {
                // response fails check if there is previous response
                if (sharedPref.contains("response")) {
                    String previousResponse = sharedPref.getString("response", "");
                    // Stored text that no longer parses as JSON also lands in the catch and yields
                    // an empty widget.
                    JSONObject jsonObj = new JSONObject(previousResponse);
                    populateEvents(views, jsonObj, context);
                } else {
                    // response fails and not previous response
                    throw new JSONException("The connection to the server has failed");
                }
            }

        } catch (JSONException e) {
            // empty widget
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Turns an event timestamp into a short label. Past events give "done". The current day, the
     * next day and the day after each get their own string. Later days give the count, a line
     * break and a unit word. For example, an event five days ahead yields 5, then days_ar on the
     * second line.
     */
    String getRemainingDaysText(String eventStartDate, Context context) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm");
        DateTimeFormatter formatOnlyDate = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        // The input must match the full pattern, including the time part, or LocalDate.parse
        // throws an unchecked DateTimeParseException. Only the date part is kept.
        LocalDate eventDay = LocalDate.parse(eventStartDate, format);
        LocalDate today = LocalDate.now(); // Current date
        String eventStartDateFormatted = formatOnlyDate.format(eventDay);
        String todayFormatted = formatOnlyDate.format(today);
        String tomorrow = formatOnlyDate.format(today.plus(1, ChronoUnit.DAYS));
        String dayAfterTomorrow = formatOnlyDate.format(today.plus(2, ChronoUnit.DAYS));

        
        // The count is in whole calendar days between the two dates, so the event's hour never
        // changes the label.
        long daysRemaining = ChronoUnit.DAYS.between(today, eventDay);
        
        // This check comes first, so an event one day back returns "done" before any of the string
        // comparisons run.
        if(daysRemaining< 0)
        { // the case when the event is over and remaining days less than 0
            return context.getString(R.string.done);
        }

        // Both tests are true on exactly the same day, since a zero count means the formatted
        // dates are equal.
        if(eventStartDateFormatted.equals(todayFormatted) || daysRemaining == 0){
            return context.getString(R.string.today_ar);
        }
        else if(eventStartDateFormatted.equals(tomorrow))
        {
            return context.getString(R.string.tomorrow_ar);
        }
        else if(eventStartDateFormatted.equals(dayAfterTomorrow))
        {
            return context.getString(R.string.two_days_ar);
        }
        else if(daysRemaining<=10)
        {
            // Counts of 3 to 10 reach this branch. For example, 10 gives "10", a line break, then
            // days_ar.
            return daysRemaining + "\n" + context.getString(R.string.days_ar);

        }

        // Counts of 11 and above use the other unit string; for example, 11 gives "11", a line
        // break, then day_ar.
        return daysRemaining + "\n" + context.getString(R.string.day_ar);
    }
    /**
     * Fills up to five fixed rows from data.event in array order, and ignores any entries past the
     * fifth. Rows with no matching entry keep whatever the freshly inflated layout shows.
     */
    void populateEvents(RemoteViews views, JSONObject response, Context context){
        try {

            // Each block re-reads data.event and checks its length, so a shorter array simply
            // skips the later rows.
            if(response.getJSONObject("data").getJSONArray("event").length()>=1 ){
                JSONObject firstEvent = response.getJSONObject("data").getJSONArray("event").getJSONObject(0);
                String event1TitleResult = firstEvent.getString("title");
                views.setTextViewText(R.id.event1_title, event1TitleResult);
                // The date line reads as the weekday, the English date, a dash, then the Arabic
                // date, all taken as text from the reply.
                String event1DateResult = firstEvent.getString("event_day")
                        + " " + firstEvent.getString("event_date_en")+ " - "
                        +firstEvent.getString("event_date_ar");
                views.setTextViewText(R.id.event1_date, event1DateResult);

                // event_date must follow the timestamp pattern that getRemainingDaysText parses.
                String daysRemaining = getRemainingDaysText(firstEvent.getString("event_date"), context);
                views.setTextViewText(R.id.event1_days, daysRemaining);
            }

            if(response.getJSONObject("data").getJSONArray("event").length()>=2 ){
                JSONObject secondEvent = response.getJSONObject("data").getJSONArray("event").getJSONObject(1);
                String event2TitleResult = secondEvent.getString("title");
                views.setTextViewText(R.id.event2_title, event2TitleResult);
                String event2DateResult = secondEvent.getString("event_day")
                        + " " + secondEvent.getString("event_date_en")+ " - "
                        +secondEvent.getString("event_date_ar");
                views.setTextViewText(R.id.event2_date, event2DateResult);

                String daysRemaining = getRemainingDaysText(secondEvent.getString("event_date"), context);
                views.setTextViewText(R.id.event2_days, daysRemaining);
            }

            if(response.getJSONObject("data").getJSONArray("event").length()>=3 ){
                JSONObject thirdEvent = response.getJSONObject("data").getJSONArray("event").getJSONObject(2);
                String event3TitleResult = thirdEvent.getString("title");
                views.setTextViewText(R.id.event3_title, event3TitleResult);
                String event3DateResult = thirdEvent.getString("event_day")
                        + " " + thirdEvent.getString("event_date_en")+ " - "
                        +thirdEvent.getString("event_date_ar");
                views.setTextViewText(R.id.event3_date, event3DateResult);

                String daysRemaining = getRemainingDaysText(thirdEvent.getString("event_date"), context);
                views.setTextViewText(R.id.event3_days, daysRemaining);
            }

            if(response.getJSONObject("data").getJSONArray("event").length()>=4 ){
                JSONObject fourthEvent = response.getJSONObject("data").getJSONArray("event").getJSONObject(3);
                String event4TitleResult = fourthEvent.getString("title");
                views.setTextViewText(R.id.event4_title, event4TitleResult);
                String event4DateResult = fourthEvent.getString("event_day")
                        + " " + fourthEvent.getString("event_date_en")+ " - "
                        +fourthEvent.getString("event_date_ar");
                views.setTextViewText(R.id.event4_date, event4DateResult);

                String daysRemaining = getRemainingDaysText(fourthEvent.getString("event_date"), context);
                views.setTextViewText(R.id.event4_days, daysRemaining);
            }

            if(response.getJSONObject("data").getJSONArray("event").length()>=5) {
                JSONObject fifthEvent = response.getJSONObject("data").getJSONArray("event").getJSONObject(4);
                String event5TitleResult = fifthEvent.getString("title");
                views.setTextViewText(R.id.event5_title, event5TitleResult);
                String event5DateResult = fifthEvent.getString("event_day")
                        + " " + fifthEvent.getString("event_date_en") + " - "
                        + fifthEvent.getString("event_date_ar");
                views.setTextViewText(R.id.event5_date, event5DateResult);
                String daysRemaining = getRemainingDaysText(fifthEvent.getString("event_date"), context);
                views.setTextViewText(R.id.event5_days, daysRemaining);
            }
            // The backend message row is filled only when data.message is not the literal text
            // "null".
            if(!response.getJSONObject("data").getString("message").equals("null"))
            {
                views.setTextViewText(R.id.backendMessage,response.getJSONObject("data").getString("message"));
            }
        }catch (JSONException e){
            // A missing key is rethrown unchecked, so the JSONException catch in
            // updateWidgetFromResponse does not catch it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one line: the Arabic weekday, the day number and the Arabic month of the Gregorian
     * date, then a dash, then the Hijri day, Arabic month name and year. The day and year numbers
     * use English digits.
     */
    void setTodayDate(RemoteViews views){
        Date currentDate = new Date();
        // Get the current Hijri (Islamic) date using HijrahDate
        HijrahDate islamicDate = HijrahDate.now();

        // Hijri day and year in English digits, month name in Arabic
        DateTimeFormatter formatterDayEnglish = DateTimeFormatter.ofPattern("dd")
                .withLocale(Locale.ENGLISH);
        DateTimeFormatter formatterMonth = DateTimeFormatter.ofPattern("MMMM")
                .withLocale(Locale.forLanguageTag("ar"));  // Arabic locale
        DateTimeFormatter formatterYear = DateTimeFormatter.ofPattern("yyyy")
                .withLocale(Locale.ENGLISH);

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.forLanguageTag("ar"));

        // Format the Gregorian date with the Arabic weekday name
        SimpleDateFormat dayInWeekFormat = new SimpleDateFormat("EEEE", Locale.forLanguageTag("ar"));
        String dayInWeekInArabic = dayInWeekFormat.format(currentDate);
        // No Gregorian year is printed; only the Hijri part carries a year.
        String gregorianDay = dayInWeekInArabic + " "+ dayFormat.format(currentDate);
        String gregorianMonth = monthFormat.format(currentDate);
        // The Hijri fields come from HijrahDate through DateTimeFormatter, while the Gregorian
        // ones come from Date through SimpleDateFormat.
        String hijriDay = formatterDayEnglish.format(islamicDate);
        String hijriMonth = formatterMonth.format(islamicDate);
        String hijriYear = formatterYear.format(islamicDate);

        views.setTextViewText(R.id.todayDate, gregorianDay + " " + gregorianMonth +
                " - " + hijriDay + " " + hijriMonth + " " + hijriYear);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own RemoteViews and its own request, and the callbacks capture that id
        // and those views for use when the reply arrives.
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // An explicit component makes the tap open MainActivity directly, the same way the
            // launcher does.
            intent.setComponent(new ComponentName(context.getPackageName(),MainActivity.class.getName()));
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23. Android 12 and later reject a PendingIntent
            // that sets neither FLAG_IMMUTABLE nor FLAG_MUTABLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Every id uses request code 0 with an equal intent, so they all share one
                // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
                pendingIntent = PendingIntent.getActivity(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.daman_appwidget);
            // widgetID is the view that receives the tap.
            views.setOnClickPendingIntent(R.id.widgetID, pendingIntent);

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network counts as offline.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            // When offline, nothing is fetched and updateAppWidget is not called, so the widget
            // keeps its current content. The cached reply is used after a server reply that is not
            // "Successfully" or a failed request.
            if (isConnected) {
                // A new queue is created for every widget id on every update, and stopped once its
                // request is answered.
                RequestQueue requestQueue = Volley.newRequestQueue(context);
                requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                // The system property "events.server" points the widget at another events server
                String url = System.getProperty("events.server", "https://api.events-service.example") + "/api/v2/events/last?app_key=YOUR_APP_KEY";

                // Create the JSON object request
                JsonObjectRequest eventsRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> updateWidgetFromResponse(context, views, appWidgetManager, appWidgetId, response),
                        error -> {
                            handleError(error);
                            // A failed request takes the same path as a reply that is not "Successfully"
                            updateWidgetFromResponse(context, views, appWidgetManager, appWidgetId,
                                    new JSONObject(Collections.singletonMap("message", String.valueOf(error))));
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        // Volley asks for headers when it sends the request, so every request
                        // carries this api-key header.
                        headers.put("api-key", "YOUR_API_KEY");
                        return headers;
                    }
                };

                // Add the request to the RequestQueue
                requestQueue.add(eventsRequest);

            }
        }
    }

    /**
     * Nothing is done with the error itself; the caller then redraws from the cached reply.
     */
    private static void handleError(VolleyError error) {
    }
}
