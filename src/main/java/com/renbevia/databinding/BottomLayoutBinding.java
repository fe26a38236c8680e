/*
 * Holds typed references to the three TextViews of the bottom layout. The generated subclass
 * passes them in once it has found them in the inflated view tree.
 */
package com.renbevia.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class BottomLayoutBinding extends ViewDataBinding {
  public final TextView bottomChalIdV;
  public final TextView bottomChalNameV;
  public final TextView bottomSpeedV;

  protected BottomLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView bottomChalIdV, TextView bottomChalNameV, TextView bottomSpeedV) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomChalIdV = bottomChalIdV;
    this.bottomChalNameV = bottomChalNameV;
    this.bottomSpeedV = bottomSpeedV;
  }
}
