/*
 * Resolves the list layout's three views with ids for ListLayoutBinding and keeps one dirty flag.
 * Nothing is bound, so executeBindings only clears the flag that invalidateAll set.
 */
package com.renbevia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.renbevia.R;
import com.views.MListView;

public class ListLayoutBindingImpl extends ListLayoutBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    // Slots 1 to 3 of the bindings array, in the order the superclass constructor takes them; slot
    // 0 is the root LinearLayout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.chal_list, 1);
    sViewsWithIds.put(R.id.kind_layout, 2);
    sViewsWithIds.put(R.id.kind_list, 3);
  }

  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ListLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ListLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the view type at that id in the inflated layout, or construction fails
    // with a ClassCastException.
    super(bindingComponent, root, 0, (MListView) bindings[1], (LinearLayout) bindings[2], (MListView) bindings[3]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Ignores the variable and reports true for every id.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
