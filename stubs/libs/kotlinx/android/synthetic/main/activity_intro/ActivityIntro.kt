// Replacement for the kotlin-android-extensions synthetic properties of layout activity_intro
// (the plugin cannot run in this build): each view is looked up by id on the activity.
package kotlinx.android.synthetic.main.activity_intro

import android.app.Activity
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import ir.norlavia.R
import me.relex.circleindicator.CircleIndicator3

val Activity.done_button: Button get() = findViewById(R.id.done_button)
val Activity.view_pager: ViewPager2 get() = findViewById(R.id.view_pager)
val Activity.indicator: CircleIndicator3 get() = findViewById(R.id.indicator)
