/*
 * Holds the token and mobile navigation arguments for UserInfoFragment and converts them to and
 * from a Bundle or a SavedStateHandle under the keys "token" and "mobile". Both readers turn a
 * missing key into an empty string, but reject a key that is present with a null value.
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Both properties default to empty strings, which UserInfoFragment treats as profile edit mode.
 */
data class UserInfoFragmentArgs(
  val token: String = "",
  val mobile: String = ""
) : NavArgs {
  /**
   * Both keys are always written, so passing the result through fromBundle gives back the same
   * values.
   */
  public fun toBundle(): Bundle {
    val __result = Bundle()
    __result.putString("token", this.token)
    __result.putString("mobile", this.mobile)
    return __result
  }

  /**
   * Uses the same keys as toBundle, so fromSavedStateHandle can read the result.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    __result.set("token", this.token)
    __result.set("mobile", this.mobile)
    return __result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): UserInfoFragmentArgs {
      // Sets the class loader on the bundle before any value is read from it.
      bundle.setClassLoader(UserInfoFragmentArgs::class.java.classLoader)
      val __token : String?
      if (bundle.containsKey("token")) {
        __token = bundle.getString("token")
        // A key that is present but holds null throws IllegalArgumentException instead of falling
        // back to the default.
        if (__token == null) {
          throw IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value.")
        }
      } else {
        // A missing key gives the same empty default as the constructor.
        __token = ""
      }
      val __mobile : String?
      if (bundle.containsKey("mobile")) {
        __mobile = bundle.getString("mobile")
        if (__mobile == null) {
          throw IllegalArgumentException("Argument \"mobile\" is marked as non-null but was passed a null value.")
        }
      } else {
        __mobile = ""
      }
      return UserInfoFragmentArgs(__token, __mobile)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UserInfoFragmentArgs {
      // Follows the same rules as fromBundle: a missing key gives "", and a present null throws.
      val __token : String?
      if (savedStateHandle.contains("token")) {
        __token = savedStateHandle["token"]
        if (__token == null) {
          throw IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value")
        }
      } else {
        __token = ""
      }
      val __mobile : String?
      if (savedStateHandle.contains("mobile")) {
        __mobile = savedStateHandle["mobile"]
        if (__mobile == null) {
          throw IllegalArgumentException("Argument \"mobile\" is marked as non-null but was passed a null value")
        }
      } else {
        __mobile = ""
      }
      return UserInfoFragmentArgs(__token, __mobile)
    }
  }
}
