package ir.norlavia.model.entities

/**
 * Amount is kept as text. Gson can still leave Id, Created_at or User_id null when the JSON omits
 * them.
 */
data class WalletTransaction(
    val Amount: String?,
    val Comment: String?,
    val Created_at: String,
    val Id: String,
    val Order_id: String?,
    val Shop_payment_id: String?,
    val User_id: String
) {
    @get:JvmName("amountAlias") val amount get() = Amount
}
