/*
 * A header bar that inflates its own layout and moves any child added later into an inner content
 * container. Setting highLight switches it between the flat and highlight colors, updating the
 * selected state, the background and, once an activity is known, the status bar; before Lollipop a
 * separate line view is shown instead.
 */
package ir.norlavia.customs

import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import ir.jalnonex.helpers.CurrentApp
import ir.jalnonex.helpers.CurrentDevice
import ir.jalnonex.helpers.getColorCompat
import ir.jalnonex.helpers.setStatusBarColor
import ir.norlavia.R
import ir.norlavia.helpers.setHeight
import ir.norlavia.helpers.setVisible
import ir.norlavia.helpers.whenReady

class HeaderView : LinearLayout {

    private var activity: Activity? = null
    private var contentView: LinearLayout? = null

    /**
     * The setter acts only when the value differs from highlighted, so repeating a value does
     * nothing; setup's assignment of false is therefore a no-op, since highlighted starts false.
     */
    var highLight: Boolean = false
        set(value) {
            if (value && !highlighted) {
                highlighted = true
                if (CurrentDevice.OS.isPreLollipop()) {
                    setHireLineVisibility(true)
                }
                isSelected = true
                setHeaderBackgroundColor(flatColor, highlightColor)
                setStatusBarBackgroundColor(highlightColor)
            } else if (!value && highlighted) {
                highlighted = false
                isSelected = false
                if (CurrentDevice.OS.isPreLollipop()) {
                    setHireLineVisibility(false)
                }
                setHeaderBackgroundColor(highlightColor, flatColor)
                setStatusBarBackgroundColor(flatColor)
            }
        }
    /**
     * Holds the applied state; the highLight setter compares against this field rather than its
     * own backing field.
     */
    private var highlighted: Boolean = false
    private var flatColor: Int = 0

    private var hireLine: LinearLayout? = null
    val highlightColor = context.getColorCompat(R.color.white)

    constructor(context: Context) : super(context) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setup(context)
    }

    private fun setup(context: Context) {
        val view = inflate(context, R.layout.layout_header_view, this)
        hireLine = view.findViewById(R.id.hire_line)
        contentView = view.findViewById(R.id.header_view_content)
        // On Lollipop and later this animator supplies elevation changes; older versions toggle
        // the hire line instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            stateListAnimator =
                AnimatorInflater.loadStateListAnimator(context, R.animator.toolbar_elevation)

        highLight = false
        // Until this callback runs, activity stays null and status bar color calls are skipped.
        whenReady {
            activity = CurrentApp.currentActivity
        }
    }

    // Once the layout is inflated, children go into the content container.
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // During inflation contentView is still null, so the layout's own root goes to super;
        // children declared inside HeaderView in XML arrive after the constructor and land in
        // contentView.
        contentView?.addView(child, index, params) ?: super.addView(child, index, params)
    }

    /**
     * Only to is applied and from is not read, so the color changes at once.
     */
    fun setHeaderBackgroundColor(from: Int, to: Int) {
        setBackgroundColor(to)
    }

    fun setStatusBarBackgroundColor(color: Int) {
        activity?.setStatusBarColor(color)
    }

    fun setHireLineVisibility(visible: Boolean) {
        hireLine?.setVisible(visible)
    }

    fun setHeaderHeight(height: Int) {
        setHeight(height)
    }
}
