/*
 * Result of submitting a cart: an order id and a numeric tracking code.
 */
package ir.norlavia.model.entities

data class SubmitCartResponse(val order_id: String, val trackingCode: Int) : BaseDataEntity()
