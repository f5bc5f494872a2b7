/*
 * Binds an inflated invitation_dialog_row tree. mapBindings puts the root ConstraintLayout in slot
 * 0 and the three views with ids in slots 1 to 3, and the private constructor hands them to the
 * base class. Under a lock on this, invalidateAll sets mDirtyFlags to 0x1 and executeBindings
 * clears it, and hasPendingBindings reports the current state.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evriria.tictactoebl.R;

public class InvitationDialogRowBindingImpl extends InvitationDialogRowBinding {

  // view id -> index in the bindings array
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.invitation_dialog_image, 1);
    sViewsWithIds.put(R.id.invitation_dialog_username, 2);
    sViewsWithIds.put(R.id.invitation_dialog_play, 3);
  }
  public final ConstraintLayout mboundView0;

  public InvitationDialogRowBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The size 4 is the three mapped ids plus the root in slot 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sViewsWithIds));
  }
  private InvitationDialogRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order follows the base constructor, not the slots: play is slot 3 and username is slot
    // 2, so bindings[3] comes before bindings[2].
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the root's plain tag once the view has been mapped.
    this.mboundView0.setTag(null);
    // Lets DataBindingUtil.getBinding(root) find this binding.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Leaves mDirtyFlags at 0x1, so hasPendingBindings is true until the first executeBindings.
    invalidateAll();
  }

  /**
   * Sets the pending bit and asks requestRebind() to run bindings.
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
