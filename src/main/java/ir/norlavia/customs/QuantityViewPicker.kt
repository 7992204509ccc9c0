/*
 * A counter widget that inflates a horizontal or vertical layout, chosen by an orientation
 * attribute, and wires plus and minus buttons to a quantity. Each click reads the current number
 * from the text view, notifies the listener with the old and new values, then assigns quantity.
 * The quantity setter updates the text and the button states. The bounds are kept by the UI
 * itself: the minus button and the count hide at or below min, and plus is disabled at max.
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

import ir.norlavia.R

class QuantityViewPicker : LinearLayout {
    var listener: Listener? = null

    var min = 0
    var max = Int.MAX_VALUE
    /**
     * Setting this redraws the text and button states before storing the value, so an outside
     * assignment also refreshes the view, but it does not notify the listener.
     */
    var quantity: Int = 0
        set(value) {
            txtQuantity.text = value.toString()
            setValueAppearance(value)
            field = value
        }

    private lateinit var btnPlus: ImageView
    private lateinit var btnMinus: ImageView
    private lateinit var txtQuantity: TextView

    constructor(context: Context) : super(context) {
        setup(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setup(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        setup(context, attrs)
    }

    private fun setup(context: Context, attributeSet: AttributeSet?) {
        var isHorizontal = true
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.QuantityView,
                0,
                0
            )
            try {
                // Orientation attribute: 1 means vertical
                isHorizontal =
                    typedArray.getInt(1, 0) != 1
            } finally {
                typedArray.recycle()
            }
        }
        ConstraintLayout.inflate(
            context,
            if (isHorizontal) R.layout.layout_quantity else R.layout.layout_quantity_picker_vertical,
            this
        ).run {
            btnPlus = findViewById(R.id.btnPlus)
            btnMinus = findViewById(R.id.btnMinus)
            txtQuantity = findViewById(R.id.txtQuantity)
        }

        // This overrides the declared default, so every picker starts capped at 10 unless a caller
        // reassigns max after construction.
        max = 10

        btnPlus.setOnClickListener {
            // The count is read from the displayed text rather than from quantity, so the text
            // must always hold an integer, or toInt throws.
            val shopQuantity = txtQuantity.text.toString().toInt()
            val quantity = shopQuantity + 1

            if (quantity <= max)
                setValue(shopQuantity, quantity)
        }
        btnMinus.setOnClickListener {
            val shopQuantity = txtQuantity.text.toString().toInt()
            val quantity = shopQuantity - 1

            // The lower bound relies on setValueAppearance: at or below min this button is
            // INVISIBLE and receives no touches. For example, with min 0, a count of 1 drops to 0
            // and the button hides.
            setValue(shopQuantity, quantity)
        }
    }

    private fun setValue(old: Int, i: Int) {
        // The listener fires before quantity changes, so during the callback the view still shows
        // the old value.
        listener?.onQuantityChanged(old, i)
        quantity = i
    }

    private fun setValueAppearance(value: Int) {
        if (value > min) {
            btnMinus.visibility = View.VISIBLE
            txtQuantity.visibility = View.VISIBLE
        } else {
            btnMinus.visibility = View.INVISIBLE
            txtQuantity.visibility = View.INVISIBLE
        }
        btnPlus.isEnabled = value < max
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            txtQuantity.setTextColor(context.getColor(R.color.black))
    }

    fun setOnCountChangeListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onQuantityChanged(oldValue: Int, newValue: Int)
    }
}
