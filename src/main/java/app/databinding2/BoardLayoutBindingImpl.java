/*
 * Builds a BoardLayoutBinding for an inflated board_layout tree. mapBindings fills a 13-slot
 * array, putting the root in slot 0 and each view with an id in the slot sViewsWithIds gives it.
 * The private constructor then casts each slot into its typed field. mDirtyFlags, guarded by
 * synchronizing on this, links invalidateAll, hasPendingBindings and executeBindings, and with no
 * bound expressions a rebind only resets it.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evriria.tictactoe.views.BoardView;
import com.evriria.tictactoe.views.FieldView;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public class BoardLayoutBindingImpl extends BoardLayoutBinding {

  // view id -> index in the bindings array
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each slot number here must match the index cast in the private constructor. For example,
    // game_left_icon goes to slot 1 and bindings[1] becomes gameLeftIcon.
    sViewsWithIds.put(R.id.game_left_icon, 1);
    sViewsWithIds.put(R.id.game_left_score, 2);
    sViewsWithIds.put(R.id.game_turn_arrow, 3);
    sViewsWithIds.put(R.id.game_right_score, 4);
    sViewsWithIds.put(R.id.game_right_icon, 5);
    sViewsWithIds.put(R.id.board_gridview, 6);
    sViewsWithIds.put(R.id.game_menu_screen, 7);
    sViewsWithIds.put(R.id.menu_result, 8);
    sViewsWithIds.put(R.id.menu_continue, 9);
    sViewsWithIds.put(R.id.menu_startover, 10);
    sViewsWithIds.put(R.id.menu_giveup, 11);
    sViewsWithIds.put(R.id.player_list_progress, 12);
  }
  public final RelativeLayout mboundView0;

  public BoardLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The size 13 is twelve mapped ids plus slot 0 for the root layout.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sViewsWithIds));
  }
  private BoardLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the base constructor's order, not slot order: bindings[6]
    // (board_gridview) comes first because boardGridview is the first view parameter.
    super(bindingComponent, root, 0
        , (BoardView) bindings[6]
        , (FieldView) bindings[1]
        , (MenuTextView) bindings[2]
        , (LinearLayout) bindings[7]
        , (FieldView) bindings[5]
        , (MenuTextView) bindings[4]
        , (ImageView) bindings[3]
        , (MenuTextView) bindings[9]
        , (MenuTextView) bindings[11]
        , (MenuTextView) bindings[8]
        , (MenuTextView) bindings[10]
        , (FrameLayout) bindings[12]
        );
    // Slot 0 is the root RelativeLayout, which is not in sViewsWithIds.
    this.mboundView0 = (RelativeLayout) bindings[0];
    // Clears the root's plain tag once the view has been mapped.
    this.mboundView0.setTag(null);
    // Stores this binding under the dataBinding key on root, so DataBindingUtil.getBinding(root)
    // can return it later.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Field initializers have already set mDirtyFlags to all ones. This call narrows it to 0x1 and
    // asks for the first binding pass.
    invalidateAll();
  }

  /**
   * Setting flag 0x1 marks everything pending, then requestRebind() asks for bindings to run.
   */
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag bit this binding uses.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  // true while bindings are still pending
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any nonzero value counts as pending. After construction it is 0x1, so this returns true
        // until executeBindings stores 0.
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
