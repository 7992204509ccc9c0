/*
 * SimpleDateFormat-style patterns for common standard formats, where Z variants carry a numeric
 * zone offset and NO_TIMEZONE variants carry none.
 */
package ir.jalnonex.helpers

enum class StandardDateFormat(val value: String) {
    RFC_1123("EEE, dd MMM yyyy HH:mm:ss z"),
    ISO_8601_DATE("yyyy-MM-dd"),
    ISO_8601_DATE_TIME("yyyy-MM-dd'T'HH:mm:ssZ"),
    ISO_8601_DATE_TIME_NO_TIMEZONE("yyyy-MM-dd'T'HH:mm:ss"),
    ISO_8601_DATE_TIME_MILLIS("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
    ISO_8601_DATE_TIME_MILLIS_NO_TIMEZONE("yyyy-MM-dd'T'HH:mm:ss.SSS"),
}
