package ir.norlavia.model.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A store. Gson reads it from the server and from the saved selection; jet is the name the store
 * picker writes isJet under.
 */
@Parcelize
data class Warehouse(
    val cityId: Int?,
    val cityName: String?,
    val cityNameFa: String?,
    val code: Int?,
    val name: String?,
    val phone: String?,
    val address: String?,
    val id: Int,
    val imageUrl: String?,
    val status: String?,
    val hasMap: Int?,
    val isWalletInFmcg: Int?,
    val isWalletInNotFmcg: Int?,
    val fmcg: Int?,
    val notfmcg: Int?,
    var isJet: Int?
) : Parcelable {
    var jet: Int? get() = isJet; @JvmName("putJet") set(value) { isJet = value }
}
