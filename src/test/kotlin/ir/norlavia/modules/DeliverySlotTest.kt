/*
 * Unit tests of which scheduled-delivery slots the adapters let the user select. Each test builds
 * DeliveryTime slots that differ only in capacity and order count, and binds day and time holders
 * by hand against a detached FrameLayout. It then taps a slot or simply binds it, and reads
 * getSelectedTimeId. A slot with room gives its id; a full slot, a zero capacity or a negative
 * capacity gives null.
 */
package ir.norlavia.modules

import android.widget.FrameLayout
import ir.norlavia.model.entities.DeliveryTime
import ir.norlavia.modules.invoice.HorizontalNormalDeliveryDatesAdapter
import ir.norlavia.modules.invoice.HorizontalJetDeliveryDatesAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Which scheduled-delivery slots the checkout lets the user pick. */
@RunWith(RobolectricTestRunner::class)
class DeliverySlotTest {
    /**
     * Parent for the inflated holder views; it is never attached to a window.
     */
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * Only the id, capacity and order count vary; every other field is fixed.
     */
    private fun slot(id: String, capacity: Int, orders: Int) =
        DeliveryTime(id, capacity, "1", "14030101", "شنبه", "1", orders, "1", "10-12", "1", "55701")

    /** Binds day [day] of [days] and taps its slot number [slot]; returns the chosen time id. */
    private fun pick(days: List<MutableList<DeliveryTime>>, day: Int, slot: Int): String? {
        val adapter = HorizontalNormalDeliveryDatesAdapter(days)
        val dayHolder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(dayHolder, day)
        // The bound day holder carries its own adapter for that day's times.
        val times = dayHolder.adapter
        val timeHolder = times.onCreateViewHolder(parent, 0)
        times.onBindViewHolder(timeHolder, slot)
        // The tap goes to the slot's title view; the selection is then read from the outer day
        // adapter.
        timeHolder.txtTitle.performClick()
        return adapter.getSelectedTimeId()
    }

    @Test fun aSlotWithRoomCanBePicked() {
        // Slot 1 has capacity 5 and 2 orders, so tapping it selects "open".
        assertEquals("open", pick(listOf(mutableListOf(slot("full", 10, 10), slot("open", 5, 2))), 0, 1))
    }

    @Test fun fullUnsetAndNoServiceSlotsCannotBePicked() {
        val day = mutableListOf(slot("full", 10, 10), slot("zero", 0, 0), slot("open", 5, 2))
        // Slot 0 is full at 10 orders of 10 and slot 1 has capacity 0, so neither tap selects
        // anything.
        assertNull(pick(listOf(day), 0, 0))
        assertNull(pick(listOf(day), 0, 1))
        // A capacity of -100 gives no selection even with 0 orders.
        assertNull(pick(listOf(mutableListOf(slot("none", -100, 0))), 0, 0))
    }

    @Test fun aLoneJetSlotIsChosenOnlyWithRoom() {
        fun lone(slot: DeliveryTime) = HorizontalJetDeliveryDatesAdapter(listOf(slot))
            .apply { onBindViewHolder(onCreateViewHolder(parent, 0), 0) }.getSelectedTimeId()
        // No tap here: binding the only slot is what selects it, and 5 orders of 5 leaves it
        // unselected.
        assertNull(lone(slot("full", 5, 5)))
        assertEquals("open", lone(slot("open", 5, 2)))
    }
}
