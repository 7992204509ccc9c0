/*
 * Builds a card-styled button from an inflated layout with a title, optional start and end icons,
 * and a progress spinner. Every construction path runs setup, which reads XML attributes into a
 * type, size and color and then hands them to handleStyle to size, color and shape the child
 * views. Clicks do not go through the normal View click path: setOnClickListener only stores the
 * listener, and dispatchTouchEvent or dispatchKeyEvent call it directly while the button is
 * enabled. Setting inProgress disables the button, which also blocks those listener calls.
 */
package ir.norlavia.customs

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import ir.jalnonex.helpers.getDp
import ir.jalnonex.helpers.then
import ir.jalnonex.helpers.getDimenCompat
import ir.jalnonex.helpers.getColorCompat
import ir.jalnonex.helpers.getDrawableCompat
import ir.norlavia.R
import ir.norlavia.helpers.setHeight
import ir.norlavia.helpers.setMargin
import ir.norlavia.helpers.setSize
import ir.norlavia.helpers.setTintColor
import ir.norlavia.helpers.setVisible

class PrimaryButton : LinearLayout {

    private lateinit var txtTitle: TextView
    private lateinit var imgIconStart: ImageView
    private lateinit var imgIconEnd: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var root: CardView
    /**
     * Kept here instead of passed to super, so the framework's own click handling never sees it;
     * only the two dispatch overrides invoke it.
     */
    private var listener: View.OnClickListener? = null

    /**
     * While true, the spinner is shown and the button is disabled, so touch and key releases stop
     * reaching the listener until it is reset to false.
     */
    var inProgress = false
        set(value) {
            progressBar.setVisible(value)
            isEnabled = !value
            field = value
        }

    var title: CharSequence? = null
        set(value) {
            txtTitle.text = value
            field = value
        }

    enum class Type { RAISED, FLAT, BLOCK }
    enum class Size { MEDIUM, SMALL, LARGE }

    constructor(context: Context) : super(context) {
        setup(context, null)
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        setup(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        setup(context, attrs)
    }

    /**
     * Must finish before handleStyle, because handleStyle and the property setters use the
     * lateinit views assigned here.
     */
    private fun setup(context: Context, attributeSet: AttributeSet?) {
        // Passing this as the parent attaches the layout to the button and returns the button
        // itself, so the lookups below search the inflated children.
        val root = LinearLayout.inflate(context, R.layout.layout_primary_button, this)
        isClickable = true
        // this.root is not assigned yet, so the overridden setEnabled throws when it reaches root;
        // its try/catch swallows that and leaves alpha unchanged.
        isEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true

        progressBar = root.findViewById(R.id.pb_progress)
        txtTitle = root.findViewById(R.id.pb_title)
        imgIconStart = root.findViewById(R.id.pb_icon_start)
        imgIconEnd = root.findViewById(R.id.pb_icon_end)
        this.root = root.findViewById(R.id.root_view)

        // Defaults used when there is no AttributeSet, or when reading an attribute throws before
        // these are reassigned.
        var type = Type.RAISED
        var size = Size.MEDIUM
        var color = R.color.colorAccent

        if (attributeSet != null) {
            val array = context.obtainStyledAttributes(attributeSet, R.styleable.PrimaryButton, 0, 0)

            try {
                val txt = array.getText(5)

                // A null or empty title hides the text view, leaving an icon-only or spinner-only
                // button.
                if (!txt.isNullOrEmpty())
                    this.title = txt
                else
                    txtTitle.setVisible(false)

                // The stored int is used as an enum ordinal; a value outside the range throws, the
                // catch below swallows it, and the remaining attributes keep their defaults.
                type = Type.values()[array.getInt(6, 0)]
                size = Size.values()[array.getInt(4, 0)]
                // This is a color resource id, not a color int; it is resolved through
                // getColorCompat when handleStyle is called.
                color = array.getResourceId(0, R.color.colorAccent)
                this.isEnabled = array.getBoolean(1, true)

                // A missing drawable hides the icon view, so an absent icon takes no space in the
                // row.
                val iconStart = array.getDrawableCompat(3, context)
                if (iconStart != null) {

                    imgIconStart.setImageDrawable(iconStart)

                } else
                    imgIconStart.setVisible(false)

                val iconEnd = array.getDrawableCompat(2, context)
                if (iconEnd != null) {

                    imgIconEnd.setImageDrawable(iconEnd)

                } else
                    imgIconEnd.setVisible(false)

                imgIconEnd.setImageDrawable(iconEnd)

            } catch (ignored: Exception) {

            } finally {
                // Runs even when parsing throws, so the TypedArray is always returned to the pool.
                array.recycle()
            }
        }

        handleStyle(type, size, context.getColorCompat(color), this.root)
    }

    private fun handleStyle(type: Type, size: Size, color: Int, root: CardView) {
        val fontSize: Float
        val iconSize: Int
        val progressSize: Int
        val paddingStart: Int
        val paddingVertical: Int

        // Each size sets font, icon, spinner and padding together; the spinner always matches the
        // icon size.
        when (size) {
            Size.MEDIUM -> {
                fontSize = 15f
                iconSize = 24.getDp()
                progressSize = 24.getDp()
                paddingVertical = 8.getDp()
                paddingStart = 12.getDp()
            }

            Size.SMALL -> {
                fontSize = 13f
                iconSize = 20.getDp()
                progressSize = 20.getDp()
                paddingVertical = 6.getDp()
                paddingStart = 10.getDp()
            }
            Size.LARGE -> {
                fontSize = 17f
                iconSize = 32.getDp()
                progressSize = 32.getDp()
                paddingVertical = 10.getDp()
                paddingStart = 16.getDp()
            }
        }

        // textSize takes scaled pixels, so these font sizes are not passed through getDp.
        txtTitle.textSize = fontSize

        imgIconStart.setSize(iconSize, iconSize)
        imgIconEnd.setSize(iconSize, iconSize)
        progressBar.setSize(progressSize, progressSize)

        root.radius = root.context.getDimenCompat(R.dimen.default_corner_radius).toFloat()
        // The top padding is 4dp less than the bottom; for MEDIUM that is 4dp on top and 8dp
        // below, with 12dp on both sides.
        root.setContentPadding(paddingStart, paddingVertical - 4.getDp(), paddingStart, paddingVertical)

        // A color int of 0 is fully transparent, so FLAT keeps an invisible card and tints only
        // the content with the accent color.
        var bg = 0
        var fg = color

        when (type) {

            Type.RAISED -> {
                bg = color
                fg = Color.WHITE
            }
            Type.FLAT -> {
                // transparent background, content tinted with the accent color
            }
            // BLOCK drops corners and margins and uses a fixed height from resources, in addition
            // to the RAISED colors.
            Type.BLOCK -> {
                root.radius = 0f
                root.setMargin(0, 0, 0, 0)
                root.setHeight(root.context.getDimenCompat(R.dimen.button_height))
                bg = color
                fg = Color.WHITE
            }
        }

        // Elevation is zeroed for every type, so RAISED differs from FLAT only by its filled
        // background.
        root.cardElevation = 0f
        root.setCardBackgroundColor(bg)

        txtTitle.setTextColor(fg)
        imgIconStart.setTintColor(fg)
        imgIconEnd.setTintColor(fg)

        // If the spinner has no indeterminate drawable, this tint is skipped.
        progressBar.indeterminateDrawable?.setColorFilter(fg, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Disabling also changes alpha and the card's enabled state, and both dispatch overrides check
     * isEnabled before calling the listener.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        try {
            root.isEnabled = enabled
            alpha = enabled.then(1.0f) ?: .8f
        } catch (ignored: Exception) {
        }

    }

    /**
     * The listener runs on every ACTION_UP that reaches this view, wherever the pointer lifted,
     * and then the event is still passed to super.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP)
            if (listener != null && isEnabled)
                listener!!.onClick(this)

        return super.dispatchTouchEvent(event)
    }

    /**
     * Only the release of DPAD_CENTER or ENTER counts as a click; key presses and other keys just
     * go to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP)
            if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) && listener != null && isEnabled)
                listener!!.onClick(this)

        return super.dispatchKeyEvent(event)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        listener = l
    }
}
