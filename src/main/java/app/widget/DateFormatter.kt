/*
 * Formats dates as Hijri and Gregorian text and works out how long remains until an event. All
 * functions live in the companion object, so no instance is needed. Hijri text and countdowns
 * first turn a Date into a LocalDateTime in the default time zone through dateToLocalDateTime.
 * getTimeLeft calls isEventPast first, then compares an exact duration with a midnight-to-midnight
 * one to choose a unit.
 */
package app.widget

import android.os.Build
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.chrono.HijrahDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

public abstract class DateFormatter {
    public companion object Formatter {
        private fun localizeHijriMonth(number: String, lang: String): String {
            // Looks up by the unpadded month number as text, such as "9", then by language; a null
            // from either lookup makes !! throw NullPointerException.
            return HijriMonthTable().months[number]?.get(lang)!!
        }

        private fun calendarToLocalDateTime(calendar: Calendar): LocalDateTime {
            // Example: 1 BC has YEAR 1 and becomes ISO year 0; 2 BC becomes -1.
            val era = calendar.get(Calendar.ERA)
            val yearOfEra = calendar.get(Calendar.YEAR)
            // years before the common era are counted backwards
            val year = if (era == GregorianCalendar.AD) yearOfEra else 1 - yearOfEra
            // Calendar months are zero-based
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minutes = calendar.get(Calendar.MINUTE)
            val seconds = calendar.get(Calendar.SECOND)
            val milliseconds = calendar.get(Calendar.MILLISECOND)
            // LocalDateTime takes nanoseconds, so 250 ms becomes 250,000,000.
            return LocalDateTime.of(year, month, day, hour, minutes, seconds, milliseconds * 1_000_000)
        }

        private fun dateToLocalDateTime(date: Date): LocalDateTime {
            // Instants before 1970 go through GregorianCalendar so BC eras are mapped; the other
            // branch reads the Date's local-time getters. Both use the default time zone.
            if (date.getTime() < 0L) {
                val calendar = GregorianCalendar()
                calendar.setTime(date)
                return this.calendarToLocalDateTime(calendar)
            } else {
                // The double modulo keeps the millisecond part within 0..999, e.g. 1234 ms gives
                // (234 + 1000) % 1000 = 234, given to LocalDateTime in nanoseconds.
                return LocalDateTime.of(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds(), (((date.getTime() % 1000).toInt() + 1000) % 1000) * 1_000_000)
            }
        }

        /**
         * Zeroes the time but keeps the day in the default time zone, so two instants on the same
         * day give equal results; getTimeLeft uses this to count whole days.
         */
        public fun toStartOfDay(date: Date): LocalDateTime {
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(date)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return this.calendarToLocalDateTime(calendar)
        }

        /**
         * Returns an empty string below Android O; otherwise digits are English and only the month
         * name follows lang, e.g. day 5 of month 9 gives "5 <month> (9) " and then the year.
         */
        public fun formatHijriDate(lang: String, date: Date, includeMonthNumber: Boolean): String {

            var hijriDate: HijrahDate? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hijriDate = HijrahDate.from(this.dateToLocalDateTime(date))
            }

            var result = ""

            if (hijriDate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val m = hijriDate.format(DateTimeFormatter.ofPattern("M", Locale("en")))
                val month = this.localizeHijriMonth(m, lang)
                val d = hijriDate.format(DateTimeFormatter.ofPattern("d", Locale("en")))
                val y = hijriDate.format(DateTimeFormatter.ofPattern("yyyy", Locale("en")))
                val monthNum = if (includeMonthNumber) "($m) " else ""
                result = "$d $month $monthNum$y"
            }

            return result

        }

        /**
         * Digits are English and the month name follows lang, e.g. day 5 of month 3 gives "5
         * <month> (3) " and then the year; without month numbers no parentheses appear.
         */
        public fun formatGregorianDate(lang: String, date: Date, includeMonthNumber: Boolean): String {
            val d = SimpleDateFormat("d", Locale("en")).format(date)
            val mm = SimpleDateFormat("MMMM", Locale(lang)).format(date)
            val m = if (includeMonthNumber)  SimpleDateFormat("(M)", Locale("en")).format(date) else ""
            val y = SimpleDateFormat("yyyy", Locale("en")).format(date)

            val monthNum = if (includeMonthNumber) " $m" else ""

            return "$d $mm$monthNum $y"
        }

        /**
         * Below Android O the Hijri part is empty, so the result begins with " - ".
         */
        public fun formatFullDate(lang: String, date: Date, includeMonthNumber: Boolean = true): String {
            val hijri = this.formatHijriDate(lang, date, includeMonthNumber)
            val gregorian = this.formatGregorianDate(lang, date, includeMonthNumber)

            return "$hijri - $gregorian"
        }

        /**
         * The header line of today's date: the weekday in lang, then the full date without month
         * numbers.
         */
        public fun formatTodayDate(lang: String, date: Date): String {
            val weekday = SimpleDateFormat("EEEE", Locale(lang)).format(date)
            return "$weekday ${this.formatFullDate(lang, date, false)}"
        }

        /**
         * Always 24-hour HH:mm followed by a space and the AM/PM marker in lang; with showPeriod
         * false the trailing space stays, e.g. "14:05 ".
         */
        public  fun formatTime(lang: String, date: Date, showPeriod: Boolean = true): String {
            val timeFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
            val tt = SimpleDateFormat("a", Locale(lang)).format(date)
            val period = if (!showPeriod) "" else tt
            return "${timeFormat.format(date)} $period"
        }

        /**
         * Checks run in order: no start gives 0 minutes, a past start with an end still ahead
         * gives started, then days, hours and minutes are tried.
         */
        public fun getTimeLeft(event: Event): TimeLeftData {
            val eventDate = event.eventDate
            val eventEndDate = event.eventEndDate
            if (eventDate == null) {
                return TimeLeftData(0, TimeLeftUnit.minutes);
            }

            val currentDate = Date()
            if (this.isEventPast(event) && eventEndDate != null && eventEndDate.compareTo(currentDate) > 0) {
                return TimeLeftData(0, TimeLeftUnit.started);
            }

            val currentLocalDateTime = this.dateToLocalDateTime(currentDate);
            val eventLocalDateTime = this.dateToLocalDateTime(eventDate);
            // Negative once the start has passed; hours and minutes are truncated from it, so 90
            // minutes gives 1 hour.
            val duration = Duration.between(currentLocalDateTime, eventLocalDateTime);

            val eventStartDay = this.toStartOfDay(eventDate);
            val currentStartDay = this.toStartOfDay(currentDate);

            // Counts calendar days between midnights, so an event tomorrow morning is 1 day away
            // even if fewer than 24 hours remain.
            val durationDate = Duration.between(currentStartDay, eventStartDay);
            val days = durationDate.toDays()
            val hours = duration.toHours()
            val minutes = duration.toMinutes().toInt();
            val daysDuration = durationDate.getSeconds().toDuration(DurationUnit.SECONDS) + durationDate.getNano().toDuration(DurationUnit.NANOSECONDS)

            println("${eventStartDay} days ${days} hours ${hours} daysDuration: ${daysDuration}")

            // Now 09:00 and an event at 10:00 tomorrow give 25 hours and 1 day, so days win; 08:00
            // tomorrow gives 23 hours instead.
            if (days > 0 && hours > 24) {
                return TimeLeftData(days.toInt(), TimeLeftUnit.days);
            }

            if (hours > 0) {
                return TimeLeftData(hours.toInt(), TimeLeftUnit.hours);
            }

            // A past start gives negative minutes, which become 0.
            val minutesLeft = this.clampNonNegative(minutes);
            // Zero minutes shows today for events not marked isMyEvent; the user's own events show
            // 0 minutes.
            if (minutesLeft == 0 && !event.isMyEvent) {
                return TimeLeftData(0, TimeLeftUnit.today);
            }
            return TimeLeftData(minutesLeft, TimeLeftUnit.minutes);
        }

        public fun isEventPast(event: Event): Boolean {

            val currentDate: Calendar = Calendar.getInstance()
            if (!event.isMyEvent) {
                currentDate.set(Calendar.HOUR, 0)
                currentDate.set(Calendar.MINUTE, 0)
                currentDate.set(Calendar.SECOND, 0)
                currentDate.set(Calendar.MILLISECOND, 0)
            }

            if (event.eventDate == null) {
                return false
            }

            val eventDate = Calendar.getInstance()
            eventDate.setTime(event.eventDate)
            // Past only when the reference time is strictly after the start.
            if (currentDate.time.compareTo(eventDate.time) > 0) {
                return true
            }
            return false
        }

        private fun clampNonNegative(n: Int): Int {
            return if (n < 0) 0 else n
        }
    }
}
