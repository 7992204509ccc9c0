/*
 * Sort-type keys shared by the sort dialog, its listener and sortProduct.
 */
@file:JvmName("SortProductKt")

package ir.norlavia.modules.menu

const val MOST_EXPENSIVE = "MOST_EXPENSIVE"

const val MOST_DISCOUNT = "MOST_DISCOUNT"

const val CHEAPEST = "CHEAPEST"
