// Stand-in for heyalex BottomDrawerFragment (not served by any registry): a dialog fragment that
// shows what its subclass's onCreateView returns in a bottom sheet, opened fully; show/dismiss are
// DialogFragment's.
package com.github.heyalex.bottomdrawer

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BottomDrawerFragment : BottomSheetDialogFragment() {
    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
