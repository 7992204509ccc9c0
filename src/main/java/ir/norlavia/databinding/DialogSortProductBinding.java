/*
 * Gives typed, non-null access to the views of the dialog_sort_product layout: three FrameLayout
 * sort choices, a title TextView and a separator View. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with that layout id. The overloads without a component
 * supply DataBindingUtil.getDefaultComponent().
 */
package ir.norlavia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ir.norlavia.R;

public abstract class DialogSortProductBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout cheapest;

  @NonNull
  public final FrameLayout mostDiscount;

  @NonNull
  public final FrameLayout mostExpensive;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final View viewSeparator;

  /**
   * The three FrameLayout arguments share a type, so only their order tells cheapest, mostDiscount
   * and mostExpensive apart; a subclass must pass them in this order.
   */
  protected DialogSortProductBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout cheapest, FrameLayout mostDiscount, FrameLayout mostExpensive, TextView txtName,
      View viewSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cheapest = cheapest;
    this.mostDiscount = mostDiscount;
    this.mostExpensive = mostExpensive;
    this.txtName = txtName;
    this.viewSeparator = viewSeparator;
  }

  @NonNull
  public static DialogSortProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, with the default binding component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSortProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; otherwise root, when not null,
    // only supplies layout parameters.
    return ViewDataBinding.<DialogSortProductBinding>inflateInternal(inflater, R.layout.dialog_sort_product, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSortProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSortProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is detached until the caller adds it
    // somewhere.
    return ViewDataBinding.<DialogSortProductBinding>inflateInternal(inflater, R.layout.dialog_sort_product, null, false, component);
  }

  @NonNull
  public static DialogSortProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSortProductBinding bind(@NonNull View view, @Nullable Object component) {
    // bind looks up the binding by this layout id, so the view passed in must be the root of a
    // dialog_sort_product layout.
    return (DialogSortProductBinding)bind(component, view, R.layout.dialog_sort_product);
  }
}
