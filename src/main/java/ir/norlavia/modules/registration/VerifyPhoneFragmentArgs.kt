/*
 * Holds the phone number argument for the verification screen and converts it to and from a Bundle
 * or a SavedStateHandle under the key "phoneNumber". Reading is lenient about a missing key but
 * strict about a null value.
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class VerifyPhoneFragmentArgs(
        val phoneNumber: String = ""
        ) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phoneNumber", this.phoneNumber)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("phoneNumber", this.phoneNumber)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): VerifyPhoneFragmentArgs {
      // Sets this class's loader on the bundle before any value is read from it.
      bundle.setClassLoader(VerifyPhoneFragmentArgs::class.java.classLoader)
      val __phoneNumber : String?
      if (bundle.containsKey("phoneNumber")) {
        __phoneNumber = bundle.getString("phoneNumber")
        if (__phoneNumber == null) {
          throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
        }
      } else {
        // A missing key falls back to the empty string, the same default the constructor uses,
        // while a present key holding null throws above.
        __phoneNumber = ""
      }
      return VerifyPhoneFragmentArgs(__phoneNumber)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): VerifyPhoneFragmentArgs {
      val __phoneNumber : String?
      if (savedStateHandle.contains("phoneNumber")) {
        // The value type is inferred as String?, so a stored null reaches the check below.
        __phoneNumber = savedStateHandle["phoneNumber"]
        if (__phoneNumber == null) {
          throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value")
        }
      } else {
        // As with fromBundle, an absent key yields the empty string rather than an error.
        __phoneNumber = ""
      }
      return VerifyPhoneFragmentArgs(__phoneNumber)
    }
  }
}
