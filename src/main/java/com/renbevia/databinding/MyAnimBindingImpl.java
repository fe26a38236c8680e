/*
 * Builds MyAnimBinding from a layout with several root views. The first root becomes the binding's
 * root, mapBindings finds the three views with ids, and the ViewStub is wrapped in a proxy so it
 * can be inflated later.
 */
package com.renbevia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewStubProxy;

import com.models.vod.views.medias.IjkVideoView;
import com.renbevia.R;

public class MyAnimBindingImpl extends MyAnimBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    // Ids go to slots 3 to 5 of the six-slot array; slots below 3 are not read here.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.videoview, 3);
    sViewsWithIds.put(R.id.login_ui_v, 4);
    sViewsWithIds.put(R.id.input_id, 5);
  }

  private long mDirtyFlags = -1;

  public MyAnimBindingImpl(DataBindingComponent bindingComponent, View[] root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private MyAnimBindingImpl(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
    // bindings[4] must be a ViewStub for the proxy to wrap, and root[0] serves as the main root.
    super(bindingComponent, root[0], 0, (IjkVideoView) bindings[3], new ViewStubProxy((ViewStub) bindings[4]), (TextView) bindings[5]);
    // Links the proxy back to this binding, so a binding made when the stub inflates is tied to
    // this one.
    this.loginUiV.setContainingBinding(this);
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
