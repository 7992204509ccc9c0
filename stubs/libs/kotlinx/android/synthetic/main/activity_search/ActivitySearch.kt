// Stand-in for the kotlin-android-extensions output for layout activity_search (the plugin cannot run here):
// one extension property per view that SearchActivity reads, looked up through findViewById.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.cunoraz.gifview.library.GifView
import ir.norlavia.R

/**
 * Each read calls findViewById again, unlike the plugin's cached properties, and a missing view
 * throws here instead of giving null.
 */
val Activity.et_search: EditText get() = findViewById(R.id.et_search)
val Activity.btn_back: AppCompatImageButton get() = findViewById(R.id.btn_back)
val Activity.btn_clear: AppCompatImageButton get() = findViewById(R.id.btn_clear)
val Activity.cardSuggestion: CardView get() = findViewById(R.id.cardSuggestion)
val Activity.rclSuggestionsList: RecyclerView get() = findViewById(R.id.rclSuggestionsList)
val Activity.srlProductsList: SwipeRefreshLayout get() = findViewById(R.id.srlProductsList)
val Activity.rclProductsList: RecyclerView get() = findViewById(R.id.rclProductsList)
val Activity.prgs: GifView get() = findViewById(R.id.prgs)
val Activity.llEmptyList: LinearLayout get() = findViewById(R.id.llEmptyList)
val Activity.empty_view_animation_view: LottieAnimationView get() = findViewById(R.id.empty_view_animation_view)
