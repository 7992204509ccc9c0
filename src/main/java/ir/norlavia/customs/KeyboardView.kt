/*
 * A numeric keypad that inflates its layout, wires each digit key and the backspace key to an
 * optional Listener, and styles every key the same way. Keys start invisible and scaled down, and
 * show() animates them in with a stagger as soon as construction finishes, so the entrance plays
 * once per instance. Clicks are dropped silently while no listener is set.
 */
package ir.norlavia.customs

import android.animation.AnimatorInflater
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import ir.jalnonex.helpers.animateProperty
import ir.jalnonex.helpers.dp
import ir.jalnonex.helpers.getColorCompat
import ir.jalnonex.helpers.getDimenCompat
import ir.norlavia.R
import ir.norlavia.helpers.setSize

class KeyboardView : LinearLayout {
    /**
     * Receives digit presses as the characters '0' to '9', and backspace presses through a
     * separate call.
     */
    interface Listener {
        fun onKeyClicked(key: Char)
        fun onBackspaceClicked()
    }

    /**
     * Ordered 1 to 9, then 0, then backspace; this order sets the animation stagger.
     */
    private lateinit var keys: ArrayList<CardView>

    var listener: Listener? = null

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

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        setup(context, attrs)
    }

    private fun setup(context: Context, attributeSet: AttributeSet?) {
        val view = inflate(context, R.layout.layout_keyboard, this)
        val key0 = view.findViewById<CardView>(R.id.key_0).apply {
            setOnClickListener {
                listener?.onKeyClicked('0')
            }
        }
        val key1 = view.findViewById<CardView>(R.id.key_1).apply {
            setOnClickListener {
                listener?.onKeyClicked('1')
            }
        }
        val key2 = view.findViewById<CardView>(R.id.key_2).apply {
            setOnClickListener {
                listener?.onKeyClicked('2')
            }
        }
        val key3 = view.findViewById<CardView>(R.id.key_3).apply {
            setOnClickListener {
                listener?.onKeyClicked('3')
            }
        }
        val key4 = view.findViewById<CardView>(R.id.key_4).apply {
            setOnClickListener {
                listener?.onKeyClicked('4')
            }
        }
        val key5 = view.findViewById<CardView>(R.id.key_5).apply {
            setOnClickListener {
                listener?.onKeyClicked('5')
            }
        }
        val key6 = view.findViewById<CardView>(R.id.key_6).apply {
            setOnClickListener {
                listener?.onKeyClicked('6')
            }
        }
        val key7 = view.findViewById<CardView>(R.id.key_7).apply {
            setOnClickListener {
                listener?.onKeyClicked('7')
            }
        }
        val key8 = view.findViewById<CardView>(R.id.key_8).apply {
            setOnClickListener {
                listener?.onKeyClicked('8')
            }
        }
        val key9 = view.findViewById<CardView>(R.id.key_9).apply {
            setOnClickListener {
                listener?.onKeyClicked('9')
            }
        }
        val keyBackSpace = view.findViewById<CardView>(R.id.key_back_space).apply {
            setOnClickListener {
                listener?.onBackspaceClicked()
            }
        }

        // With 70 ms per index, key1 starts at 0 ms, key0 at index 9 starts at 630 ms, and
        // backspace at index 10 starts at 700 ms and ends at 850 ms after its 150 ms run.
        keys = arrayListOf(
            key1, key2, key3,
            key4, key5, key6,
            key7, key8, key9,
            key0, keyBackSpace
        )

        keys.forEach {
            // The same dimension is used for width and height, so each key is square.
            context.getDimenCompat(R.dimen.keyboard_item_size).run { it.setSize(this, this) }
            it.radius = context.getDimenCompat(R.dimen.keyboard_item_radius).toFloat()
            it.cardElevation = context.getDimenCompat(R.dimen.keyboard_item_elevation).toFloat()
            it.setCardBackgroundColor(context.getColorCompat(R.color.keyboard_item_background_color))
            // On Lollipop and later the static card elevation is zeroed and the state list
            // animator provides elevation per state instead; older versions keep the elevation
            // from the dimension.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.cardElevation = 0.dp
                it.stateListAnimator =
                    AnimatorInflater.loadStateListAnimator(
                        context,
                        R.animator.keyboard_botton_elevation
                    )
            }
            // These are the starting values for show(); without them the keys would already be
            // fully visible and the animation would have nothing to change.
            it.alpha = 0f
            it.scaleX = .3f
            it.scaleY = .3f
        }
        show()
    }

    // Keys fade and scale in one after another.
    private fun show() {
        // The interpolator pulls each value slightly back before pushing it past its target and
        // settling at 1, which gives each key a pop.
        keys.forEachIndexed { index, it ->
            it.animateProperty()
                .alpha(1f)
                .scales(1f)
                .setStartDelay((index * 70).toLong())
                .setDuration(150)
                .setInterpolator(AnticipateOvershootInterpolator())
                .start()
        }
    }
}
