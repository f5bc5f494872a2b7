/*
 * Gives typed access to player_list_fragment's player RecyclerView, its no-players text and its
 * progress overlay, and inflates that layout through the data binding library.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public abstract class PlayerListFragmentBinding extends ViewDataBinding {
  public final RecyclerView playerList;

  public final TextView playerListNoPlayers;

  public final FrameLayout playerListProgress;

  /**
   * A subclass passes the header text view first, then the list, the empty-state text and the
   * progress overlay, in this exact order.
   */
  public PlayerListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MenuTextView menuTextView, RecyclerView playerList, TextView playerListNoPlayers,
      FrameLayout playerListProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerList = playerList;
    this.playerListNoPlayers = playerListNoPlayers;
    this.playerListProgress = playerListProgress;
  }

  public static PlayerListFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the inflated root is added to parent. The cast succeeds only while
    // R.layout.player_list_fragment maps to a subclass of this type.
    return (PlayerListFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.player_list_fragment, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
