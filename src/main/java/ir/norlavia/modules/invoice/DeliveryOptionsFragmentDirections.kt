/*
 * Builds the navigation action that carries an Address and an optional timeId to the
 * invoice-detail destination.
 */
package ir.norlavia.modules.invoice

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import ir.norlavia.R
import ir.norlavia.model.entities.Address

import java.io.Serializable

class DeliveryOptionsFragmentDirections private constructor() {
  private data class ActionInvoiceDetail(
    val address: Address,
    val timeId: String?
  ) : NavDirections {
    override val actionId: Int = R.id.actionInvoiceDetail

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The type check runs on every read of arguments: Address must implement Parcelable or
        // Serializable, or reading arguments throws.
        if (Parcelable::class.java.isAssignableFrom(Address::class.java)) {
          result.putParcelable("address", this.address as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Address::class.java)) {
          result.putSerializable("address", this.address as Serializable)
        } else {
          throw UnsupportedOperationException(Address::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null timeId is still stored, so the key is present with a null value.
        result.putString("timeId", this.timeId)
        return result
      }
  }

  companion object {
    /**
     * The only way to create the action, since both the outer constructor and the data class are
     * private.
     */
    fun actionInvoiceDetail(address: Address, timeId: String?): NavDirections =
        ActionInvoiceDetail(address, timeId)
  }
}
