/*
 * Pairs each shake direction with a View translation property name.
 */
package ir.jalnonex.helpers

enum class ShakeDirection(val title: String) {
    HORIZONTAL("translationX"), VERTICAL("translationY")
}
