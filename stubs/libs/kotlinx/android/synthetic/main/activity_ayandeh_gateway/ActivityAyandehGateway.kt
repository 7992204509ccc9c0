// Stand-in for the kotlin-android-extensions output of layout activity_ayandeh_gateway (the plugin
// cannot run here): each view of the layout as an Activity property, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_ayandeh_gateway

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ir.norlavia.R

val Activity.imgQr: ImageView get() = findViewById(R.id.imgQr)
val Activity.txtAyandehIntentMessage: TextView get() = findViewById(R.id.txtAyandehIntentMessage)
val Activity.btnOpenAyandehApp: Button get() = findViewById(R.id.btnOpenAyandehApp)
val Activity.btnCheckPayment: Button get() = findViewById(R.id.btnCheckPayment)
val Activity.prgs: ProgressBar get() = findViewById(R.id.prgs)
