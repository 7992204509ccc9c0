/*
 * Builds the navigation action from verification to user-info registration, packing the phone
 * number and digit code into its argument bundle under "phoneNumber" and "digitCode".
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import androidx.navigation.NavDirections
import ir.norlavia.R

class VerifyPhoneFragmentDirections private constructor() {
  private data class ActionRegisterUserInfo(
    val phoneNumber: String = "",
    val digitCode: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.actionRegisterUserInfo

    override val arguments: Bundle
      get() {
      val result = Bundle()
      result.putString("phoneNumber", this.phoneNumber)
      result.putString("digitCode", this.digitCode)
      return result
    }
  }

  companion object {
    /**
     * Callers get only the NavDirections interface, because both the outer class constructor and
     * the data class are private.
     */
    fun actionRegisterUserInfo(phoneNumber: String = "", digitCode: String = ""): NavDirections =
        ActionRegisterUserInfo(phoneNumber, digitCode)
  }
}
