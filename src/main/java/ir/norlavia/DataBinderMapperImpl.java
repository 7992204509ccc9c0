/*
 * Maps layout ids and root-view tags to data binding objects for two dialog layouts. getDataBinder
 * turns a resource layout id into a local code through INTERNAL_LAYOUT_ID_LOOKUP, then requires
 * the view's tag to match that layout's expected string before it builds the binding. getLayoutId
 * does the reverse, from tag to resource id, and convertBrIdToString turns a numeric id into its
 * name.
 */
package ir.norlavia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ir.norlavia.databinding.DialogFilterProductBindingImpl;
import ir.norlavia.databinding.DialogSortProductBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_DIALOGFILTERPRODUCT = 1;

  private static final int LAYOUT_DIALOGSORTPRODUCT = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(ir.norlavia.R.layout.dialog_filter_product, LAYOUT_DIALOGFILTERPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ir.norlavia.R.layout.dialog_sort_product, LAYOUT_DIALOGSORTPRODUCT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // SparseIntArray.get returns 0 for a missing key, so local codes start at 1 and any
    // unregistered layout id falls through to the null return.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGFILTERPRODUCT: {
          // Only the exact tag string selects the binding: layout dialog_filter_product with tag
          // layout/dialog_filter_product_0 builds DialogFilterProductBindingImpl, and any other
          // tag throws.
          if ("layout/dialog_filter_product_0".equals(tag)) {
            return new DialogFilterProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_filter_product is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSORTPRODUCT: {
          if ("layout/dialog_sort_product_0".equals(tag)) {
            return new DialogSortProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sort_product is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // For a registered layout only the first view's tag is checked for null; no binding is built,
    // so every path here returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Maps a tag string to its layout resource id, giving 0 for an unknown tag just as for null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives null for any id other than 0, the table's only entry.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/dialog_filter_product_0", ir.norlavia.R.layout.dialog_filter_product);
      sKeys.put("layout/dialog_sort_product_0", ir.norlavia.R.layout.dialog_sort_product);
    }
  }
}
