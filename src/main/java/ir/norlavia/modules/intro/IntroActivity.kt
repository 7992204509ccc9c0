/*
 * Shows a three-page swipe intro once, then hands off to MainActivity. onCreate goes straight to
 * MainActivity when a stored flag says the intro was already seen. Otherwise onResume wires up the
 * pager, its indicator and the button. A page-change callback keeps page in step with the pager.
 * The button reads page and either moves forward one page or, on the last page, stores the flag
 * and leaves.
 */
package ir.norlavia.modules.intro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.jalnonex.helpers.animateProperty
import ir.norlavia.R
import ir.norlavia.modules.homepage.MainActivity

import kotlinx.android.synthetic.main.activity_intro.*

class IntroActivity : Activity() {
    // Index of the selected page, written only by the page-change callback; 2 is the last index
    // because IntroAdapter reports three items.
    var page: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        if (isIntroVisited()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        done_button.setOnClickListener {
            // Example: from page 0 a tap moves to 1, and from 1 to 2; only a tap at 2 saves the
            // flag, so leaving earlier shows the intro again on the next launch.
            if (page == 2) {
                saveIntroVisited()
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                view_pager.currentItem = view_pager.currentItem + 1
            }
        }
        view_pager.adapter = IntroAdapter()

        indicator.setViewPager(view_pager)
        view_pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                page = position
                if (position == 2) {
                    done_button.text = "بزن بریم"
                    // A 300 ms fade. The indicator is hidden on the last page and shown again on
                    // earlier ones.
                    indicator.animateProperty().setDuration(300L).alpha(0f).start()
                } else {
                    done_button.text = "بعدی"
                    indicator.animateProperty().setDuration(300L).alpha(1f).start()

                }

            }
        })
    }

    // Reads the flag with a default of false, so a first launch shows the intro.
    private fun isIntroVisited(): Boolean {
        val prefs = getSharedPreferences("user_prefs", MODE_PRIVATE)
        return prefs.getBoolean("user_visited_intro", false)
    }

    private fun saveIntroVisited() {
        val prefs = getSharedPreferences("user_prefs", MODE_PRIVATE)
        // apply() commits asynchronously; isIntroVisited reads the same file and key on the next
        // launch.
        prefs.edit().putBoolean("user_visited_intro", true).apply()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }


}
