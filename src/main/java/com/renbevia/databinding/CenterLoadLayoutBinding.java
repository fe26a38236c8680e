/*
 * Holds typed references to the buffering layout's speed TextView and loading ImageView. The
 * generated subclass hands them in after it locates them under the root.
 */
package com.renbevia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CenterLoadLayoutBinding extends ViewDataBinding {
  public final TextView bufferSpeed;
  public final ImageView loadingImg;

  protected CenterLoadLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView bufferSpeed, ImageView loadingImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bufferSpeed = bufferSpeed;
    this.loadingImg = loadingImg;
  }
}
