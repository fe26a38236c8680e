/*
 * Abstract binding type that VodKindItemBindingImpl extends; it passes the component, root view
 * and observed-field count straight to ViewDataBinding.
 */
package com.renbevia.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class VodKindItemBinding extends ViewDataBinding {
  protected VodKindItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
