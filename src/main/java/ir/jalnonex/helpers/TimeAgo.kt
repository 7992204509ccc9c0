package ir.jalnonex.helpers

import android.content.Context
import ir.norlavia.R
import java.util.Date

class TimeAgo(protected var context: Context) {

    fun timeAgo(date: Date): String {
        return timeAgo(date.time)
    }

    fun timeAgo(millis: Long): String {
        // A time in the future gives a negative duration; the absolute value below makes it read
        // the same as a past time.
        val duration = Date().time - millis

        var diff: String? = null
        val res = context.resources
        val prefix = res.getString(R.string.time_ago_prefix)
        val suffix = res.getString(R.string.time_ago_suffix)
        // Whole seconds are taken before the double conversion, so 89,999 ms becomes 89 s and
        // still reads as "a minute ago".
        val seconds = (Math.abs(duration) / 1000).toDouble()
        val minutes = seconds / 60.0
        val hours = minutes / 60.0
        val days = hours / 24
        val years = days / 365

        if (seconds < 10)
        // less than 10 seconds -> moment ago
            diff = res.getString(R.string.time_ago_moment)
        else if (seconds < 45) diff = res.getString(R.string.time_ago_seconds)
        else if (seconds < 90)
        // between 45 and 90 seconds (1 min 30 sec) -> a minute ago
            diff = res.getString(R.string.time_ago_minute)
        else if (minutes < 45)
        // between 1 min 30 sec and 45 mins -> x minutes ago
            diff = res.getString(R.string.time_ago_minutes, Math.round(minutes))
        else if (minutes < 90)
        // between 45 minutes and 1 hour 30 min  -> an hour ago
            diff = res.getString(R.string.time_ago_hour)
        else if (hours < 24)
        // between 1 hour 30 min and 24 hours ago -> x hours ago
            diff = res.getString(R.string.time_ago_hours, Math.round(hours))
        else if (hours < 42)
        // between 24 hours and 42 hours (1 day +18hours) -> a day ago
            diff = res.getString(R.string.time_ago_day)
        else if (days < 30)
        // between 1 day + 18 hours and 30 days -> x days ago
            diff = res.getString(R.string.time_ago_days, Math.round(days))
        else if (days < 45)
        // between 30 and 45 days -> a month ago
            diff = res.getString(R.string.time_ago_month)
        else if (days < 365)
        // between 45 days and 1 year -> x months ago
            diff = res.getString(R.string.time_ago_months, Math.round(days / 30))
        else if (years < 1.5)
        // between 1 year and 1 year + 6 months -> a year ago
            diff = res.getString(R.string.time_ago_year)
        else
        // more than 1 year + 6 months -> x years ago
            diff = res.getString(R.string.time_ago_years, Math.round(years))

        val builder = StringBuilder()
        // The separating spaces are added only next to a non-empty prefix or suffix, so neither
        // end gets a stray space.
        if (prefix.length > 0) {
            builder.append(prefix)
            builder.append(" ")
        }
        builder.append(diff)
        if (suffix.length > 0) {
            builder.append(" ")
            builder.append(suffix)
        }

        // Any leading or trailing spaces or control characters are trimmed, including any from the
        // resource strings.
        return builder.toString().trim { it <= ' ' }
    }
}
