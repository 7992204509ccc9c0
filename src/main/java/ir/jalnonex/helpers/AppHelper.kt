/*
 * Reports a package as installed when PackageManager returns its info; any thrown exception yields
 * false.
 */
package ir.jalnonex.helpers

import android.content.Context
import android.content.pm.PackageManager

fun Context.isAppAvailable(packageName: String): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: Exception) {
        false
    }
}
