/*
 * Builds NavDirections for the two actions leaving the phone screen, packing each action's
 * arguments into a Bundle under fixed keys. The action classes are private, so callers reach them
 * only through the companion factories, whose parameters default to empty strings.
 */
package ir.norlavia.modules.registration

import android.os.Bundle

import androidx.navigation.NavDirections

import ir.norlavia.R

class RegisterPhoneFragmentDirections private constructor() {
  private data class ActionEnterCode(
    public val phoneNumber: String = ""
  ) : NavDirections {
    public override val actionId: Int = R.id.actionEnterCode

    /**
     * Built anew on every read, and the "phoneNumber" key must match the argument name the
     * destination reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("phoneNumber", this.phoneNumber)
        return result
      }
  }

  private data class ActionUserInfoFragment(
    public val token: String = "",
    public val mobile: String = ""
  ) : NavDirections {
    public override val actionId: Int = R.id.actionUserInfoFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("token", this.token)
        result.putString("mobile", this.mobile)
        return result
      }
  }

  public companion object {
    public fun actionEnterCode(phoneNumber: String = ""): NavDirections = ActionEnterCode(phoneNumber)

    public fun actionUserInfoFragment(token: String = "", mobile: String = ""): NavDirections =
        ActionUserInfoFragment(token, mobile)
  }
}
