// Stand-in for cunoraz GifView (not served by any registry): the app shows it only as a busy
// indicator, so it is an indeterminate spinner that it shows or hides with its visibility.
package com.cunoraz.gifview.library

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class GifView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {
    init {
        isIndeterminate = true
    }
}
