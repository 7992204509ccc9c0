package ir.norlavia.modules

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The view of row [position] once the list has laid it out (layout runs on the next frames). */
fun RecyclerView.row(position: Int): View {
    var row: View? = null
    idleUntil("row $position of ${resources.getResourceEntryName(id)}") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
        row = findViewHolderForAdapterPosition(position)?.itemView
        row != null
    }
    return row!!
}
