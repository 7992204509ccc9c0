/*
 * Entity holding a payment page URL, which may be null.
 */
package ir.norlavia.model.entities

data class PaymentPageUrl(
    val url: String?
): BaseDataEntity()
