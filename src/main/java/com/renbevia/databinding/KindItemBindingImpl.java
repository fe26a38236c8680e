/*
 * Wraps a kind item's RelativeLayout root. No child views carry ids to bind and there are no
 * variables, so invalidateAll and executeBindings only set and clear one dirty bit.
 */
package com.renbevia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

public class KindItemBindingImpl extends KindItemBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    // Without an id map, mapBindings resolves only the root.
    sViewsWithIds = null;
  }

  private final RelativeLayout mboundView0;

  /**
   * Starts with every bit set; the constructor's invalidateAll narrows it to 1.
   */
  private long mDirtyFlags = -1;

  public KindItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // One slot, holding the root at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private KindItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (RelativeLayout) bindings[0];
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
    // Any variable is accepted and dropped, and true is returned.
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
