/*
 * Walks IntroActivity's three-page ViewPager2 with its single button, which advances a page until
 * the last one and then starts MainActivity. Finishing stores user_visited_intro in user_prefs. A
 * second IntroActivity then forwards to MainActivity at once and finishes.
 */
package ir.norlavia.modules.intro

import android.content.Context
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import ir.norlavia.R
import ir.norlavia.modules.homepage.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    // J3: three pages, "next" twice then "let's go" opens Main; the next start skips the pages.
    @Test
    fun pagesThenMainAndRemembered() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val pager = intro.findViewById<ViewPager2>(R.id.view_pager)
        val button = intro.findViewById<Button>(R.id.done_button)
        assertEquals(3, pager.adapter!!.itemCount)
        button.performClick()
        // One click moves from page 0 to page 1.
        assertEquals(1, pager.currentItem)
        assertEquals("بعدی", button.text.toString())
        button.performClick()
        assertEquals("بزن بریم", button.text.toString())
        // Nothing is started before the last page.
        assertEquals(null, shadowOf(intro).nextStartedActivity)
        button.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
        assertTrue(intro.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("user_visited_intro", false))

        val again = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        // With the flag set, the activity finishes right after forwarding.
        assertTrue(again.isFinishing)
    }
}
