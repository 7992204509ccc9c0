/*
 * Builds argument-free NavDirections for the two city-list actions, one to the jet map screen and
 * one to the schedule map screen.
 */
package ir.norlavia.modules.selectCity

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ir.norlavia.R

class CityListFragmentDirections private constructor() {
  companion object {
    fun actionCityListFragmentToCityMapJetFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_cityListFragment_to_cityMapJetFragment)

    fun actionCityListFragmentToCityMapScheduleFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_cityListFragment_to_cityMapScheduleFragment)
  }
}
