/*
 * Abstract base for this layout's binding: the generated Impl finds the views and hands them to
 * the constructor, which only stores them. include is itself a binding of the toolbar layout, so
 * the toolbar's views are reached through it.
 */
package com.valvitix.fad3.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Binding of layout activity_instruccions_custom (InstruccionsCustomActivity): the cancel toolbar and the fragment container.
 */
public abstract class ActivityInstruccionsCustomBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerInstruccions;

  @NonNull
  public final ToolbarCancelBinding include;

  protected ActivityInstruccionsCustomBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout containerInstruccions, ToolbarCancelBinding include) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerInstruccions = containerInstruccions;
    this.include = include;
  }
}
