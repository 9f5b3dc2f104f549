/*
 * Binds the tablet-width steps layout to its FragmentStepsBinding fields. The static table gives
 * five view ids slots 1 to 5 of a six-entry array, and slot 0 is the root ScrollView. mapBindings
 * fills that array from the inflated tree, and the private constructor passes the slots to the
 * base constructor in that constructor's parameter order. The binding has no variables, so its
 * only state is the dirty flag, which invalidateAll sets and executeBindings clears.
 */
package com.valvitix.fad3.databinding;

import com.valvitix.fad3.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding of layout-sw600dp/fragment_steps, which has no frame_text_5 (frameText5 stays null).
 */
public class FragmentStepsBindingSw600dpImpl extends FragmentStepsBinding  {

    /**
     * No layouts are included here, so null is what mapBindings receives for includes.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are indices into the bindings array; index 0 is kept for
        // the root, so the highest index 5 plus one gives the count 6 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.point5, 1);
        sViewsWithIds.put(R.id.text_step_5, 2);
        sViewsWithIds.put(R.id.content_step_5, 3);
        sViewsWithIds.put(R.id.text_step_6, 4);
        sViewsWithIds.put(R.id.btn_continue, 5);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentStepsBindingSw600dpImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns an array indexed as in sViewsWithIds; the count must
        // cover every index in that table, or the casts below read past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentStepsBindingSw600dpImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments must follow the base constructor's order: 0 observable fields, then the button
        // at 5, the content text at 3, null for the slot this layout has no view for, the point
        // view at 1, and the texts at 2 and 4.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[3]
            , null
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // The root's tag is cleared after mapBindings has read it, and setRootTag then ties the
        // root view to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit in the mapping below, so setting it marks everything
                // dirty; requestRebind then schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction, when every bit is set, until executeBindings clears the
            // flags, and again after each invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so nothing is stored and true comes back for any variableId.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields there is no case to match, so false is returned and no rebind is
        // requested.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the same lock as invalidateAll keeps a concurrent
            // invalidation from being lost; no expressions are bound, so nothing else runs.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
