/*
 * Holds typed references to the IjkVideoView, a ViewStubProxy around the loginUiV stub and the
 * inputId TextView. The generated subclass passes them in after it finds them.
 */
package com.renbevia.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.models.vod.views.medias.IjkVideoView;

public abstract class MyAnimBinding extends ViewDataBinding {
  public final IjkVideoView videoview;
  public final ViewStubProxy loginUiV;
  public final TextView inputId;

  protected MyAnimBinding(Object _bindingComponent, View _root, int _localFieldCount, IjkVideoView videoview, ViewStubProxy loginUiV, TextView inputId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.videoview = videoview;
    this.loginUiV = loginUiV;
    this.inputId = inputId;
  }
}
