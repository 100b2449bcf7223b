/*
 * Concrete binding for activity_videollamada. A static table maps each view id to a slot, and the
 * constructor collects the views into an array through mapBindings. That array is handed to the
 * superclass constructor, and then every binding is marked dirty. The layout declares no variables
 * or observed fields, so a binding pass only clears the dirty flag and changes no views.
 */
package com.galneria.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galneria.live.R;

public class ActivityVideollamadaBindingImpl extends ActivityVideollamadaBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 12 hold the listed ids. Slot 0 is kept for the root view, which mapBindings
        // places there itself.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline_v, 1);
        sViewsWithIds.put(R.id.guideline_h, 2);
        sViewsWithIds.put(R.id.videocall_container_nativo, 3);
        sViewsWithIds.put(R.id.videocall_container, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
        sViewsWithIds.put(R.id.camera_preview, 6);
        sViewsWithIds.put(R.id.background, 7);
        sViewsWithIds.put(R.id.title, 8);
        sViewsWithIds.put(R.id.text_videocall, 9);
        sViewsWithIds.put(R.id.end_button, 10);
        sViewsWithIds.put(R.id.call_button, 11);
        sViewsWithIds.put(R.id.callClickBtnoriginal, 12);
    }

    public ActivityVideollamadaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 13: the root in slot 0 plus the twelve ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityVideollamadaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are observed, hence 0. The arguments follow the superclass parameter
        // order, not slot order: background comes first but reads slot 7, and constraintContainer
        // reads slot 0, the root.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.VideoView) bindings[4]
            , (android.widget.FrameLayout) bindings[3]
            );
        // Clears the tag the layout left on the root container. setRootTag then records this
        // binding on the root, so the binding can be found again from the view.
        this.constraintContainer.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because there is no variable to track separately.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still due. The field's initial value of all ones reports
            // pending until the first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so the id and value are ignored and true is returned for
        // any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass: there are no expressions to apply to the
            // views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
