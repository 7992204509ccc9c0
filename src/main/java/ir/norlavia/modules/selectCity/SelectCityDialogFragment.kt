/*
 * Builds a full-screen city picker dialog and shows it from the init block, so constructing the
 * object is enough to display it. The init block sets up the window, wires the close and search
 * buttons, attaches a watcher to the search field, and finally calls show(). Callers assign
 * callbackListener to receive onSelectCity.
 */
package ir.norlavia.modules.selectCity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import ir.jalnonex.helpers.KeyboardHelper
import ir.norlavia.R
import ir.norlavia.helpers.TxtWatcher
import ir.norlavia.helpers.isVisible
import ir.norlavia.helpers.setVisible
import ir.norlavia.model.entities.CityDTO

class SelectCityDialogFragment(context: Context) : Dialog(context) {
    var callbackListener: Callback? = null
    interface Callback {
        fun onSelectCity(city: CityDTO)
    }
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_city)
        // The attributes must be written back to window.attributes for MATCH_PARENT to take
        // effect. The transparent background leaves only the layout's own views painted.
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<ImageView>(R.id.btn_close).apply {
            setOnClickListener {
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.btn_search).apply {
            setOnClickListener {
                // Flips et_search between shown and hidden. The keyboard opens only when the field
                // becomes visible.
                val visibility = !this@SelectCityDialogFragment.findViewById<EditText>(R.id.et_search).isVisible
                this@SelectCityDialogFragment.findViewById<EditText>(R.id.et_search).setVisible(visibility)
                if (visibility)
                    KeyboardHelper.showKeyboard(this@SelectCityDialogFragment.findViewById<EditText>(R.id.et_search))
            }
        }
        findViewById<EditText>(R.id.et_search).apply {
            addTextChangedListener(
                TxtWatcher().apply {
                    onTextChanged { _, _, _, _ ->
                    }
                }
            )
        }
        show()
    }

    override fun onStart() {
        super.onStart()

    }
}
