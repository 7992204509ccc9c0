/*
 * Carries the invoice detail screen's two navigation arguments, a required Address and a nullable
 * time id, between a Bundle or SavedStateHandle and a typed object. The to- methods write them
 * under the keys "address" and "timeId", and the companion from- functions read the same keys
 * back, so the names must match on both sides. Address is stored as Parcelable if it implements
 * that, otherwise as Serializable; if it is neither, an UnsupportedOperationException is thrown.
 * Reading throws IllegalArgumentException when either key is absent or the address is null, but
 * timeId may be present with a null value.
 */
package ir.norlavia.modules.invoice

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import ir.norlavia.model.entities.Address

import java.io.Serializable

/**
 * A type-safe way of passing arguments to a destination or action.
 */
@Suppress("unused")
public data class InvoiceDetailFragmentArgs(
  public val address: Address,
  public val timeId: String?
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested before Serializable, so a type implementing both is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Address::class.java)) {
      result.putParcelable("address", this.address as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Address::class.java)) {
      result.putSerializable("address", this.address as Serializable)
    } else {
      throw UnsupportedOperationException(Address::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.putString("timeId", this.timeId)
    return result
  }

  /**
   * Mirrors toBundle with the same keys and type checks, targeting a SavedStateHandle instead.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(Address::class.java)) {
      result.set("address", this.address as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Address::class.java)) {
      result.set("address", this.address as Serializable)
    } else {
      throw UnsupportedOperationException(Address::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.set("timeId", this.timeId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): InvoiceDetailFragmentArgs {
      // Setting the class loader lets the Address stored inside the bundle be restored with the
      // app's classes.
      bundle.setClassLoader(InvoiceDetailFragmentArgs::class.java.classLoader)
      val __address : Address?
      if (bundle.containsKey("address")) {
        if (Parcelable::class.java.isAssignableFrom(Address::class.java) ||
            Serializable::class.java.isAssignableFrom(Address::class.java)) {
          // Either storage form is read back with the same untyped get and cast to Address.
          __address = bundle.get("address") as Address?
        } else {
          throw UnsupportedOperationException(Address::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__address == null) {
          throw IllegalArgumentException("Argument \"address\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"address\" is missing and does not have an android:defaultValue")
      }
      val __timeId : String?
      if (bundle.containsKey("timeId")) {
        // A key present with a null value gives a null timeId, which is accepted; only a missing
        // key is rejected.
        __timeId = bundle.getString("timeId")
      } else {
        throw IllegalArgumentException("Required argument \"timeId\" is missing and does not have an android:defaultValue")
      }
      return InvoiceDetailFragmentArgs(__address, __timeId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InvoiceDetailFragmentArgs {
      val __address : Address?
      if (savedStateHandle.contains("address")) {
        if (Parcelable::class.java.isAssignableFrom(Address::class.java) ||
            Serializable::class.java.isAssignableFrom(Address::class.java)) {
          // The typed get infers Address? from the declared variable, so no cast is written here.
          __address = savedStateHandle["address"]
        } else {
          throw UnsupportedOperationException(Address::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__address == null) {
          throw IllegalArgumentException("Argument \"address\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"address\" is missing and does not have an android:defaultValue")
      }
      val __timeId : String?
      if (savedStateHandle.contains("timeId")) {
        __timeId = savedStateHandle["timeId"]
      } else {
        throw IllegalArgumentException("Required argument \"timeId\" is missing and does not have an android:defaultValue")
      }
      return InvoiceDetailFragmentArgs(__address, __timeId)
    }
  }
}
