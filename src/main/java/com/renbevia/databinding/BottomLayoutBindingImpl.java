/*
 * Finds the bottom layout's views and exposes them through BottomLayoutBinding. The layout binds
 * no variables, so the only state is a dirty flag that invalidateAll sets and executeBindings
 * clears without touching any view.
 */
package com.renbevia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.renbevia.R;

public class BottomLayoutBindingImpl extends BottomLayoutBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each view id to its slot in the array that mapBindings returns; slot 0 holds the root
    // LinearLayout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bottom_chal_id_v, 1);
    sViewsWithIds.put(R.id.bottom_chal_name_v, 2);
    sViewsWithIds.put(R.id.bottom_speed_v, 3);
  }

  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public BottomLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots: the root plus the three TextViews with ids, matching the indices above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private BottomLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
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
    // Accepts any variable id and value, stores nothing and reports true.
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
