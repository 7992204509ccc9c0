/*
 * Supplies a fragment's argument bundle on demand as a function, throwing IllegalStateException
 * when the fragment has no arguments.
 */
package ir.norlavia.modules.invoice

import android.os.Bundle

import androidx.fragment.app.Fragment

internal class NavArgsBundleProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle =
            fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null " +
                    "arguments")
}
