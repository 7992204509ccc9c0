/*
 * Holds the two string arguments the registration fragment receives and converts them to and from
 * a Bundle or a SavedStateHandle under the keys "phoneNumber" and "digitCode". Both values default
 * to empty strings. When reading, an absent key gives that default, but a key present with a null
 * value throws IllegalArgumentException.
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RegisterUserInfoFragmentArgs(
	val phoneNumber: String = "",
	val digitCode: String = ""
) : NavArgs {
	/**
	 * These keys match the ones fromBundle reads, so fromBundle(args.toBundle()) returns an equal
	 * instance.
	 */
	fun toBundle(): Bundle {
		val result = Bundle()
		result.putString("phoneNumber", this.phoneNumber)
		result.putString("digitCode", this.digitCode)
		return result
	}

	fun toSavedStateHandle(): SavedStateHandle {
		val result = SavedStateHandle()
		result.set("phoneNumber", this.phoneNumber)
		result.set("digitCode", this.digitCode)
		return result
	}

	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): RegisterUserInfoFragmentArgs {
			// The bundle's class loader is set to this class's loader before any value is read
			// from it.
			bundle.classLoader = RegisterUserInfoFragmentArgs::class.java.classLoader
			// Each key is handled on its own: a bundle holding only digitCode yields phoneNumber
			// at its empty default, while a stored null aborts the whole read.
			val __phoneNumber : String?
			if (bundle.containsKey("phoneNumber")) {
				__phoneNumber = bundle.getString("phoneNumber")
				if (__phoneNumber == null) {
					throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
				}
			} else {
				__phoneNumber = ""
			}
			val __digitCode : String?
			if (bundle.containsKey("digitCode")) {
				__digitCode = bundle.getString("digitCode")
				if (__digitCode == null) {
					throw IllegalArgumentException("Argument \"digitCode\" is marked as non-null but was passed a null value.")
				}
			} else {
				__digitCode = ""
			}
			return RegisterUserInfoFragmentArgs(__phoneNumber, __digitCode)
		}

		@JvmStatic
		fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegisterUserInfoFragmentArgs {
			// Follows the same absent-versus-null rules as fromBundle, without the class loader
			// step.
			val __phoneNumber : String?
			if (savedStateHandle.contains("phoneNumber")) {
				__phoneNumber = savedStateHandle["phoneNumber"]
				if (__phoneNumber == null) {
					throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value")
				}
			} else {
				__phoneNumber = ""
			}
			val __digitCode : String?
			if (savedStateHandle.contains("digitCode")) {
				__digitCode = savedStateHandle["digitCode"]
				if (__digitCode == null) {
					throw IllegalArgumentException("Argument \"digitCode\" is marked as non-null but was passed a null value")
				}
			} else {
				__digitCode = ""
			}
			return RegisterUserInfoFragmentArgs(__phoneNumber, __digitCode)
		}
	}
}
