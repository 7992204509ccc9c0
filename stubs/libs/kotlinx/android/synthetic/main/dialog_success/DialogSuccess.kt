// Stand-in for the kotlin-android-extensions output of layout dialog_success (the plugin cannot run
// here): each view of the layout as a Dialog property, looked up with findViewById.
package kotlinx.android.synthetic.main.dialog_success

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import ir.norlavia.R

val Dialog.txtMessage: TextView get() = findViewById(R.id.txtMessage)
val Dialog.imgSign: ImageView get() = findViewById(R.id.imgSign)
