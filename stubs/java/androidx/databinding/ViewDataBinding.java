// Stand-in for the data binding runtime: base class of the bindings, holding the root and running pending bindings.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View root;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean rebindRequested;
    private final Runnable rebind = () -> {
        synchronized (this) {
            rebindRequested = false;
        }
        if (hasPendingBindings()) {
            executeBindings();
        }
    };

    /**
     * Only the root is kept here. The library also keeps bindingComponent and sizes its field
     * observers by localFieldCount.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    // runs the pending bindings once on the main thread, however often it is asked
    protected void requestRebind() {
        synchronized (this) {
            if (rebindRequested) {
                return;
            }
            rebindRequested = true;
        }
        mainHandler.post(rebind);
    }

    protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // attached, inflate returns the parent: the layout's root is its last child
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, root, layoutId);
    }

    // index 0 is the root; every view whose id is in viewsWithIds goes at its index
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = viewsWithIds.get(view.getId(), -1);
        if (index > 0 && index < bindings.length) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
