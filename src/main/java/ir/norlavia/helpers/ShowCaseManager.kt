package ir.norlavia.helpers

import android.app.Activity
import android.content.SharedPreferences

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal

/**
 * Shows each tap-target prompt at most once, keyed in the given preferences.
 */
@Suppress("unused")
class ShowCaseManager(private val activity: Activity, private val pref: SharedPreferences) {
    private var onPromptDismiss: OnPromptDismiss? = null

    fun show(
        key: String,
        targetId: Int,
        title: String,
        description: String,
        rectangleBg: Boolean = false,
        rectangleTarget: Boolean = false
    ) {
        val isShowed = pref.getBoolean(key, false)
        if (isShowed) return

        // The flag is saved before the prompt is built. A prompt that never appears or is
        // interrupted is still counted as shown.
        with(pref.edit()) {
            putBoolean(key, true)
            apply()
        }

        MaterialTapTargetPrompt.Builder(activity)
            .setTarget(targetId)
            .setPrimaryText(title)
            .setSecondaryText(description)
            .setPromptStateChangeListener { _, state ->
                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                    // The listener is read when the prompt is dismissed, so one set after show
                    // still applies. All prompts share this single listener.
                    onPromptDismiss?.onDismiss()
                }
            }.apply {
                if (rectangleBg)
                    setPromptBackground(RectanglePromptBackground())
                if (rectangleTarget)
                    setPromptFocal(RectanglePromptFocal())
            }
            .show()
    }

    fun setOnDismissListener(listener: OnPromptDismiss?): ShowCaseManager {
        onPromptDismiss = listener
        return this
    }

    interface OnPromptDismiss {
        fun onDismiss()
    }
}
