/*
 * Base binding for toolbar_cancel that exposes the cancel button as a final field; a concrete
 * subclass finds the button and passes it to the protected constructor.
 */
package com.valvitix.fad3.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

/**
 * Binding of layout toolbar_cancel (included as "include" by the instruction screens).
 */
public abstract class ToolbarCancelBinding extends ViewDataBinding {
  @NonNull
  public final Button btnToolbarCancel;

  protected ToolbarCancelBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnToolbarCancel) {
    // _localFieldCount is the number of observables the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnToolbarCancel = btnToolbarCancel;
  }
}
