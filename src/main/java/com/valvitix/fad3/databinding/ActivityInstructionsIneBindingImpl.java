/*
 * Finds the root, the toolbar include and the frame in one walk of the tree, then tracks two dirty
 * bits, read and written only while holding the binding's lock. Because no variables or
 * expressions exist, a rebind leaves its own views alone and simply executes the nested toolbar
 * binding.
 */
package com.valvitix.fad3.databinding;

import com.valvitix.fad3.R;
import com.valvitix.fad3.BR;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding of layout/activity_instructions_ine; the included toolbar_cancel gets its own binding.
 */
public class ActivityInstructionsIneBindingImpl extends ActivityInstructionsIneBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Three slots: toolbar_cancel is included under the root (slot 0), and its binding goes in
        // slot 1.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_cancel"},
            new int[] {1},
            new int[] {R.layout.toolbar_cancel});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.container_instruccions, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ActivityInstructionsIneBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns a three-element array in the slot order above, which the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityInstructionsIneBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[2]
            , (com.valvitix.fad3.databinding.ToolbarCancelBinding) bindings[1]
            );
        // Links the toolbar binding to this one as its container, so the toolbar's rebind requests
        // go through this binding.
        setContainedBinding(this.include);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag, already used by mapBindings, is cleared before setRootTag ties
        // this binding to the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 replaces all flags, and the toolbar is invalidated in the same call;
                // requestRebind then schedules one pass.
                mDirtyFlags = 0x2L;
        }
        include.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The toolbar's own pending work also makes this binding pending.
        if (include.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the toolbar binding; other ids are not observed.
                return onChangeInclude((com.valvitix.fad3.databinding.ToolbarCancelBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInclude(com.valvitix.fad3.databinding.ToolbarCancelBinding Include, int fieldId) {
        // Only a whole-binding change of the toolbar marks bit 0; a single-property change is
        // ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reset under the lock so flags raised while binding are not lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(include);
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): include
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
