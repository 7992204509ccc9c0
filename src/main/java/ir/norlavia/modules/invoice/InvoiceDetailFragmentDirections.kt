/*
 * Provides the invoice detail screen's single navigation action, which carries no arguments and
 * leads back to the delivery options destination.
 */
package ir.norlavia.modules.invoice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import ir.norlavia.R

public class InvoiceDetailFragmentDirections private constructor() {
  public companion object {
    public fun actionBackToDeliveryOptions(): NavDirections =
        ActionOnlyNavDirections(R.id.actionBackToDeliveryOptions)
  }
}
