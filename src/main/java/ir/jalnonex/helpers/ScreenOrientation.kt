/*
 * Maps screen orientation codes to constants, and fromValue returns null for any unknown code.
 */
package ir.jalnonex.helpers

enum class ScreenOrientation(val value: Int) {
    UNDEFINED(0), PORTRAIT(1), LANDSCAPE(2), SQUARE(3);

    companion object {
        fun fromValue(value: Int): ScreenOrientation? {
            return ScreenOrientation.values().firstOrNull { it.value == value }
        }
    }
}
