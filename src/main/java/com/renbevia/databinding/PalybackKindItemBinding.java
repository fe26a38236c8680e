/*
 * Binding base for the PalybackKindItem layout, with no named child views exposed.
 */
package com.renbevia.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PalybackKindItemBinding extends ViewDataBinding {
  protected PalybackKindItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
