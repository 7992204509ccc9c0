/*
 * Shows a MaterialTapTargetPrompt overlay for a target view once per key, recording the key as a
 * true flag in the given SharedPreferences. While that flag stays set, later calls with the same
 * key show nothing. An OnPromptDismiss listener set through setOnDismissListener is told when a
 * prompt is dismissed.
 */
package ir.norlavia.helpers

import android.app.Activity
import android.content.SharedPreferences

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal

@Suppress("unused")
class ShowCaseManager(private val activity: Activity, private val pref: SharedPreferences) {
    private var onPromptDismiss: OnPromptDismiss? = null

    /**
     * Callers name the parameters in one of three ways (key/targetId/description,
     * showCaseType/targetViewId/message, showCaseId/imageId/content); each form maps onto the same
     * prompt. imageId is drawn as the prompt's icon.
     */
    fun show(
        key: String? = null,
        targetId: Int = 0,
        title: String,
        description: String? = null,
        rectangleBg: Boolean = false,
        rectangleTarget: Boolean = false,
        showCaseType: String? = null, targetViewId: Int = targetId, message: String? = description,
        isSingleTime: Boolean = true, isCirclePosition: Boolean = !rectangleTarget,
        showCaseId: String? = key ?: showCaseType, imageId: Int = 0, content: String? = message,
        limitShowCount: Boolean = isSingleTime, hasDontShowAgain: Boolean = false
    ) {
        // The key comes from showCaseId, which defaults to key and then to showCaseType. With none
        // of them given, nothing is shown.
        val key = showCaseId ?: return
        val isShowed = pref.getBoolean(key, false)
        if (isShowed) return

        // The flag is saved before the prompt is built, so the key counts as shown even if the
        // prompt is never seen. For example, a second call with key "home" returns at the check
        // above.
        with(pref.edit()) {
            putBoolean(key, true)
            apply()
        }

        MaterialTapTargetPrompt.Builder(activity)
            .setTarget(targetViewId)
            .setPrimaryText(title)
            .setSecondaryText(content)
            .setPromptStateChangeListener { _, state ->
                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                    onPromptDismiss?.onDismiss()
                }
            }.apply {
                if (rectangleBg)
                    setPromptBackground(RectanglePromptBackground())
                // isCirclePosition defaults to !rectangleTarget, so passing rectangleTarget = true
                // on its own switches to a rectangular focal.
                if (!isCirclePosition)
                    setPromptFocal(RectanglePromptFocal())
                if (imageId != 0)
                    setIcon(imageId)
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
