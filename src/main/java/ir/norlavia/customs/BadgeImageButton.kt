/*
 * Shows an image button with a small count badge over it, inflated from a layout into this
 * ConstraintLayout. Each constructor runs setup, which reads an icon and a starting count from XML
 * attributes. Clicks on the inner image go to a listener of the class's own interface type. The
 * count setter keeps the badge text in step and hides the badge whenever the count is zero.
 */
package ir.norlavia.customs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import ir.norlavia.R
import ir.norlavia.helpers.setVisible

class BadgeImageButton : ConstraintLayout {
    private var onClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        setup(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setup(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        setup(context, attributeSet)
    }

    private fun setup(context: Context, attributeSet: AttributeSet?) {
        inflate(context, R.layout.badge_imagebutton_layout, this)
        if(attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BadgeImageButton, 0, 0)
            // Styleable index 1 gives the starting count, defaulting to 0, and index 0 gives the
            // icon.
            count = typedArray.getInteger(1, 0)
            val icon = typedArray.getDrawable(0)

            if(icon != null)
                findViewById<AppCompatImageButton>(R.id.imgIcon).setImageDrawable(icon)
            typedArray.recycle()
        }

        // Assigning count to itself runs the setter, so the badge is hidden for a count of 0 even
        // when no attributes were given.
        count = count

        // The listener is read at click time, so one set after construction still works; with none
        // set the click is ignored.
        findViewById<AppCompatImageButton>(R.id.imgIcon).setOnClickListener { onClickListener?.onClick(this) }
    }

    interface OnClickListener {
        fun onClick(v: View)
    }

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    var count: Int = 0
        set(c) {
            field = c
            findViewById<TextView>(R.id.txtCount).text = count.toString()
            findViewById<CardView>(R.id.cardCountContainer).setVisible(count != 0)
        }
}
