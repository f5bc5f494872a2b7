/*
 * Holds typed references to the views of the board_layout screen and inflates that layout through
 * the data binding library. These views are the board grid, both players' icons and scores, the
 * turn arrow, the end-of-game menu entries and the progress overlay. The constructor only stores
 * the views that a subclass passes in. inflate returns whatever binding the library builds for the
 * layout, cast to this type.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evriria.tictactoe.views.BoardView;
import com.evriria.tictactoe.views.FieldView;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public abstract class BoardLayoutBinding extends ViewDataBinding {
  public final BoardView boardGridview;

  public final FieldView gameLeftIcon;

  public final MenuTextView leftScoreView;

  public final LinearLayout menuScreen;

  public final FieldView gameRightIcon;

  public final MenuTextView rightScoreView;

  public final ImageView gameTurnArrow;

  public final MenuTextView menuContinue;

  public final MenuTextView menuGiveup;

  public final MenuTextView resultText;

  public final MenuTextView menuStartover;

  public final FrameLayout progressBar;

  /**
   * A subclass must pass the views in exactly this order. Several are stored under other names:
   * gameLeftScore becomes leftScoreView, gameMenuScreen becomes menuScreen, menuResult becomes
   * resultText and playerListProgress becomes progressBar.
   */
  public BoardLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BoardView boardGridview, FieldView gameLeftIcon, MenuTextView gameLeftScore,
      LinearLayout gameMenuScreen, FieldView gameRightIcon, MenuTextView gameRightScore,
      ImageView gameTurnArrow, MenuTextView menuContinue, MenuTextView menuGiveup,
      MenuTextView menuResult, MenuTextView menuStartover, FrameLayout playerListProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.boardGridview = boardGridview;
    this.gameLeftIcon = gameLeftIcon;
    this.leftScoreView = gameLeftScore;
    this.menuScreen = gameMenuScreen;
    this.gameRightIcon = gameRightIcon;
    this.rightScoreView = gameRightScore;
    this.gameTurnArrow = gameTurnArrow;
    this.menuContinue = menuContinue;
    this.menuGiveup = menuGiveup;
    this.resultText = menuResult;
    this.menuStartover = menuStartover;
    this.progressBar = playerListProgress;
  }

  public static BoardLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the inflated root is added to parent. The cast succeeds only while
    // R.layout.board_layout maps to a subclass of this type.
    return (BoardLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.board_layout, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
