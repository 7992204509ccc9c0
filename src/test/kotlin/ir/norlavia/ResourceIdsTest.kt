/*
 * Checks under Robolectric that resource ids taken from library R classes resolve in the app's
 * merged resource table, each to its expected entry name.
 */
package ir.norlavia

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    @Test fun checkedInIdsAreTheIdsOfTheResourceTable() {
        val res = RuntimeEnvironment.getApplication().resources
        // The app's R and the navigation library's R must hold the same number for this attr.
        assertEquals(androidx.navigation.common.R.attr.destination, R.attr.destination)
        assertEquals("startDestination", res.getResourceEntryName(androidx.navigation.common.R.attr.startDestination))
        assertEquals("view_tree_lifecycle_owner", res.getResourceEntryName(androidx.lifecycle.ktx.R.id.view_tree_lifecycle_owner))
        assertEquals("view_tree_saved_state_registry_owner", res.getResourceEntryName(androidx.savedstate.ktx.R.id.view_tree_saved_state_registry_owner))
    }
}
