/*
 * Binds an inflated fragment_register_user tree. mapBindings puts the root ConstraintLayout in
 * slot 0 and the five views with ids in slots 1 to 5, and the private constructor reorders them
 * into the base constructor's argument list. Under a lock on this, invalidateAll sets mDirtyFlags
 * to 0x1 and executeBindings clears it, and hasPendingBindings reports the current state.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public class RegisterUserBindingImpl extends RegisterUserBinding {

  // view id -> index in the bindings array
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers must match the casts below. For example, register_proceed_button sits in slot
    // 4, and bindings[4] is passed first because the button is the base constructor's first view
    // parameter.
    sViewsWithIds.put(R.id.register_title, 1);
    sViewsWithIds.put(R.id.register_text_input_layout, 2);
    sViewsWithIds.put(R.id.register_username_input, 3);
    sViewsWithIds.put(R.id.register_proceed_button, 4);
    sViewsWithIds.put(R.id.register_progress, 5);
  }
  public final ConstraintLayout mboundView0;

  public RegisterUserBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The size 6 is five mapped ids plus slot 0 for the root.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sViewsWithIds));
  }
  private RegisterUserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (MenuTextView) bindings[4]
        , (FrameLayout) bindings[5]
        , (TextInputLayout) bindings[2]
        , (MenuTextView) bindings[1]
        , (TextInputEditText) bindings[3]
        );
    // Slot 0 is the root ConstraintLayout, which is not in sViewsWithIds.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the root's plain tag once the view has been mapped.
    this.mboundView0.setTag(null);
    // Lets DataBindingUtil.getBinding(root) find this binding.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Moves mDirtyFlags from all ones to 0x1 and asks for the first binding pass.
    invalidateAll();
  }

  /**
   * Sets the single pending bit and asks requestRebind() to run bindings.
   */
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  // true while bindings are still pending
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any nonzero value counts as pending. It is 0x1 after construction and 0 after
        // executeBindings.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  // no bound expressions: executing only clears the dirty flags
  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0L;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
