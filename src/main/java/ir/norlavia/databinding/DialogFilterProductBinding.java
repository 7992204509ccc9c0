/*
 * Gives typed, non-null access to the views of the dialog_filter_product layout: brand search and
 * listing, an expand icon, two switches, and cancel and submit buttons. Every static inflate and
 * bind overload ends in ViewDataBinding.inflateInternal or bind with that layout id. The overloads
 * without a component fill in DataBindingUtil.getDefaultComponent(). A subclass looks the views up
 * and passes them to the constructor, which stores each one once in a final field.
 */
package ir.norlavia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ir.norlavia.R;

public abstract class DialogFilterProductBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView brandRecyclerView;

  @NonNull
  public final EditText brandSearch;

  @NonNull
  public final LinearLayout brandSection;

  @NonNull
  public final Button cancel;

  @NonNull
  public final AppCompatImageView expand;

  @NonNull
  public final Button submit;

  @NonNull
  public final SwitchCompat switchDiscount;

  @NonNull
  public final SwitchCompat switchInventory;

  /**
   * The two Buttons and the two SwitchCompats share a type, so only argument position tells them
   * apart; a subclass must pass the views in the order declared here.
   */
  protected DialogFilterProductBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView brandRecyclerView, EditText brandSearch, LinearLayout brandSection, Button cancel,
      AppCompatImageView expand, Button submit, SwitchCompat switchDiscount,
      SwitchCompat switchInventory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandRecyclerView = brandRecyclerView;
    this.brandSearch = brandSearch;
    this.brandSection = brandSection;
    this.cancel = cancel;
    this.expand = expand;
    this.submit = submit;
    this.switchDiscount = switchDiscount;
    this.switchInventory = switchInventory;
  }

  @NonNull
  public static DialogFilterProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFilterProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root, which then must not be null;
    // otherwise root, when given, only supplies layout parameters.
    return ViewDataBinding.<DialogFilterProductBinding>inflateInternal(inflater, R.layout.dialog_filter_product, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFilterProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFilterProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is detached until the caller adds it to a
    // container.
    return ViewDataBinding.<DialogFilterProductBinding>inflateInternal(inflater, R.layout.dialog_filter_product, null, false, component);
  }

  @NonNull
  public static DialogFilterProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFilterProductBinding bind(@NonNull View view, @Nullable Object component) {
    // bind looks up the binding by the dialog_filter_product layout id, so the view passed in must
    // be the root of that layout.
    return (DialogFilterProductBinding)bind(component, view, R.layout.dialog_filter_product);
  }
}
