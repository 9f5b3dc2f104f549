/*
 * Base type with typed references to the continue button and the step views point5, textStep5,
 * contentStep5, frameText5 and textStep6. The Impl of whichever variant is inflated finds them,
 * and the constructor only stores them.
 */
package com.valvitix.fad3.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Binding of layout fragment_steps (layout and layout-sw600dp). frameText5 is only in one of the
 * two variants, so it is null in the other.
 */
public abstract class FragmentStepsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnContinue;

  @NonNull
  public final TextView contentStep5;

  @Nullable
  public final FrameLayout frameText5;

  @NonNull
  public final View point5;

  @NonNull
  public final TextView textStep5;

  @NonNull
  public final TextView textStep6;

  /**
   * The Impl must pass views in this parameter order, which differs from its slot order.
   */
  protected FragmentStepsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnContinue, TextView contentStep5, FrameLayout frameText5,
      View point5, TextView textStep5, TextView textStep6) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.contentStep5 = contentStep5;
    this.frameText5 = frameText5;
    this.point5 = point5;
    this.textStep5 = textStep5;
    this.textStep6 = textStep6;
  }
}
