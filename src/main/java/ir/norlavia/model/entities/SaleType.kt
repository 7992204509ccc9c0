/*
 * Holds two integer counts, fmcg and notfmcg, as a BaseDataEntity subtype.
 */
package ir.norlavia.model.entities

data class SaleType(val fmcg: Int, val notfmcg: Int) : BaseDataEntity()
