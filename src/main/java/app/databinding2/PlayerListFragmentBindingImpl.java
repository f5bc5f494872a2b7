/*
 * Binds an inflated player_list_fragment tree. mapBindings puts the root ConstraintLayout in slot
 * 0 and the four views with ids in slots 1 to 4, and the private constructor casts them into the
 * base class fields. Under a lock on this, invalidateAll sets mDirtyFlags to 0x1 and
 * executeBindings clears it, and hasPendingBindings reports the current state.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public class PlayerListFragmentBindingImpl extends PlayerListFragmentBinding {

  // view id -> index in the bindings array
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers must match the casts below. For example, player_list_no_players in slot 3 is
    // read as bindings[3] into playerListNoPlayers.
    sViewsWithIds.put(R.id.menuTextView, 1);
    sViewsWithIds.put(R.id.playerList, 2);
    sViewsWithIds.put(R.id.player_list_no_players, 3);
    sViewsWithIds.put(R.id.player_list_progress, 4);
  }
  public final ConstraintLayout mboundView0;

  public PlayerListFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The size 5 is four mapped ids plus slot 0 for the root.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sViewsWithIds));
  }
  private PlayerListFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (MenuTextView) bindings[1]
        , (RecyclerView) bindings[2]
        , (TextView) bindings[3]
        , (FrameLayout) bindings[4]
        );
    // Slot 0 is the root ConstraintLayout, which is not in sViewsWithIds.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the root's plain tag once the view has been mapped.
    this.mboundView0.setTag(null);
    // Lets DataBindingUtil.getBinding(root) find this binding.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Leaves mDirtyFlags at 0x1 and asks for the first binding pass.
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
