/*
 * Holds typed references to an epg item's time and title TextViews, which the generated subclass
 * passes in after finding them in the row.
 */
package com.renbevia.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class EpgItemBinding extends ViewDataBinding {
  public final TextView epgTimeV;
  public final TextView epgTitleV;

  protected EpgItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView epgTimeV, TextView epgTitleV) {
    super(_bindingComponent, _root, _localFieldCount);
    this.epgTimeV = epgTimeV;
    this.epgTitleV = epgTitleV;
  }
}
