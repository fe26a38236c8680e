/*
 * Holds typed references to the chalList and kindList MListViews and the kindLayout LinearLayout.
 * The generated subclass passes them in once it has found them under the root.
 */
package com.renbevia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.views.MListView;

public abstract class ListLayoutBinding extends ViewDataBinding {
  public final MListView chalList;
  public final LinearLayout kindLayout;
  public final MListView kindList;

  protected ListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, MListView chalList, LinearLayout kindLayout, MListView kindList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chalList = chalList;
    this.kindLayout = kindLayout;
    this.kindList = kindList;
  }
}
