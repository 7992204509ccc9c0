/*
 * Supplies a typed NavDirections for the argument-less navigation action from the sale type screen
 * to the city list.
 */
package ir.norlavia.modules.selectType

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ir.norlavia.R

class SelectSaleTypeFragmentDirections private constructor() {
  companion object {
    fun actionSelectSaleTypeFragmentToCityListFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_selectSaleTypeFragment_to_cityListFragment)
  }
}
