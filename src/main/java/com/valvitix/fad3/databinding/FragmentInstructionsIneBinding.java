/*
 * Base type with the continue button as its only reference. Whichever generated Impl matches the
 * inflated layout passes the button in, so callers use this one type for both.
 */
package com.valvitix.fad3.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

/**
 * Binding of layout fragment_instructions_ine (layout and layout-sw600dp).
 */
public abstract class FragmentInstructionsIneBinding extends ViewDataBinding {
  @NonNull
  public final Button btnContinue;

  protected FragmentInstructionsIneBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnContinue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
  }
}
