/*
 * Shows a numeric counter with plus and minus buttons. The counter's state lives in the quantity
 * property, whose setter updates the text and refreshes button state through setValueAppearance.
 * Clicks read the current number back from the text view, notify the listener through setValue and
 * then assign quantity. The max limit is enforced in two places: the plus button is disabled at
 * the limit, and the click handler shows a warning icon instead of going past it. The min limit is
 * enforced only by disabling the minus button.
 */
package ir.norlavia.customs

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ir.jalnonex.helpers.getColorCompat
import ir.norlavia.R
import ir.norlavia.helpers.setTintColor
import ir.norlavia.helpers.setVisible

class QuantityView : LinearLayout {

    var listener: Listener? = null
    /**
     * Read from XML; when true, both buttons get the accent background with a white tint.
     */
    private var hightlight: Boolean = false
    private lateinit var plus : ImageView
    private lateinit var minus : ImageView
    private var maxOrder : ImageView?=null
    private lateinit var value : TextView
    private lateinit var quantitySection : View

    var min = 0

    /**
     * A max of zero or less hides the quantity section. Changing max does not re-run
     * setValueAppearance, so the button states follow the max that was in effect at the last
     * quantity assignment.
     */
    var max = Int.MAX_VALUE
        set(value) {
            quantitySection.setVisible(value > 0)
            field = value
        }
    /**
     * The click handlers parse the text shown here, so quantity and the text view must stay in
     * step; every change goes through this setter.
     */
    var quantity = 0
        set(value) {
            this.value.text = value.toString()
            setValueAppearance(value)
            field = value
        }

    constructor(context: Context) : super(context) {
        setup(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        setup(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        setup(context, attrs)
    }

    private fun setup(context: Context, attributeSet: AttributeSet?) {
        // A local variable that shadows the LinearLayout property. It only picks which layout file
        // to inflate and does not set this view's own orientation.
        var orientation = HORIZONTAL

        if (attributeSet != null) {
            val attrs = context.obtainStyledAttributes(attributeSet, R.styleable.QuantityView, 0, 0)

            try {
                orientation = attrs.getInt(1, 0)
                hightlight = attrs.getBoolean(0, false)
            } finally {
                attrs.recycle()
            }
        }

        val root = ConstraintLayout.inflate(
                context,
                if (orientation == VERTICAL) R.layout.layout_quantity_vertical else R.layout.layout_quantity_horizontal,
                this)

        plus = root.findViewById(R.id.quantity_view_btn_plus)
        minus = root.findViewById(R.id.quantity_view_btn_minus)
        value = root.findViewById(R.id.quantity_view_txt_value)
        quantitySection = root.findViewById(R.id.quantity_view_quantity_section)
        maxOrder = root.findViewById(R.id.img_maxOrder)

        // Runs the setter once, so the text is "0", minus is disabled while min is 0, and plus is
        // enabled unless max is 0 or less.
        quantity = 0


        if (hightlight) {
            plus.setBackgroundResource(R.drawable.accent_bg)
            plus.setTintColor(context.getColorCompat(R.color.white))

            minus.setBackgroundResource(R.drawable.accent_bg)
            minus.setTintColor(context.getColorCompat(R.color.white))
        }

        plus.setOnClickListener {
            val int = value.text.toString().toInt()
            val newValue = int + 1

            // With max 3 and text "3", newValue is 4, so the count stays the same and the warning
            // icon and maxOrder marker are shown.
            if (newValue <= max)
                setValue(int, newValue)
            else{
                maxOrder?.visibility= View.VISIBLE
                plus.setImageResource(R.drawable.ic_alert_message)
            }
        }

        // There is no min check here; going below min is prevented only because a disabled minus
        // button does not fire clicks.
        minus.setOnClickListener {
            val int = value.text.toString().toInt()
            val newValue = int - 1
            // Any decrement clears the max warning before the new value is applied.
            plus.setImageResource(R.drawable.ic_plus)
            maxOrder?.visibility= View.GONE
            setValue(int, newValue)
        }
    }

    /**
     * The listener gets both values before quantity changes, so during the callback the view still
     * shows the old number.
     */
    private fun setValue(old: Int, new: Int) {
        listener?.onQuantityChanged(old, new)
        quantity = new
    }

    private fun setValueAppearance(value: Int) {
        minus.isEnabled = value > min
        // At a count of exactly 1, minus shows a delete icon, because the next decrement reaches
        // zero.
        minus.setImageResource(
            if (value == 1) R.drawable.ic_delete
            else R.drawable.ic_minus
        )

        plus.isEnabled = value < max
        // Reaching max exactly disables plus and shows the warning; for example, with max 5 and
        // value 5, plus is disabled and maxOrder is visible.
        if(value == max){
            plus.setImageResource(R.drawable.ic_alert_message)
            maxOrder?.visibility = View.VISIBLE
        } else {
            plus.setImageResource(R.drawable.ic_plus)
            maxOrder?.visibility = View.GONE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this.value.setTextColor(context.getColor(R.color.black))
    }

    fun setOnCountChangeListener(l: Listener) {
        listener = l
    }

    interface Listener {
        fun onQuantityChanged(oldValue: Int, newValue: Int)
    }
}
