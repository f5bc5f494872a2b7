/*
 * Shared base for the tic-tac-toe game screens: it inflates the board layout, wires the menu and
 * cell listeners, and keeps scores, symbols and the current BoardGame. The listeners call the
 * abstract onContinue, onStartOver, onGiveUp and onCellSelected, and a completed round reaches
 * onRoundEnded through the BoardGame created in startGame. Moves are stored in gameState.cells as
 * 6 for the left player and 7 for the right, and 0 means empty. startGame must run before any
 * move, reset or setGameListener, because gameState stays null until then.
 */
package app.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tictactoe.game.BoardGame;
import app.tictactoe.game.SoundPlayer;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoe.views.BoardView;
import com.evriria.tictactoe.views.FieldView;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

import java.io.Closeable;
import java.io.IOException;

public abstract class BaseGameActivity extends AppCompatActivity {
    public MenuTextView continueButton;
    public MenuTextView startOverButton;
    public MenuTextView giveUpButton;
    public MenuTextView resultView;
    public App app;
    /**
     * Round wins shown in the two score views; only onLineFound and resetScores change them.
     */
    public int leftWins = 0;
    public int rightWins = 0;
    /**
     * Set in onCreate from the preferred sign. The left side takes that sign and is drawn in
     * mySignColour, and the right side gets the other symbol in opponentSignColour.
     */
    public int leftSymbol;
    public int rightSymbol;
    public FieldView leftIcon;
    public FieldView rightIcon;
    public TextView leftScoreView;
    public TextView rightScoreView;
    public ImageView turnArrow;
    public BoardView boardView;
    public LinearLayout menuLayout;

    public SoundPlayer messenger;
    /**
     * Created by startGame and replaced on every call; null before the first one.
     */
    public BoardGame gameState;

    public void setGameListener(BoardGame.MoveListener mc) {
        this.gameState.listener = mc;
    }

    /**
     * Records the left player's move. The cell is stored as 6 and counted before evaluateMove
     * runs, so the check already sees it; anything evaluateMove reports through onLineFound
     * happens before the field is drawn and the tap sound plays.
     */
    public void markLeftMove(int cell) {
        this.gameState.finished = false;
        this.gameState.cells[cell] = 6;
        this.gameState.moveCount++;
        this.gameState.evaluateMove(cell);
        if (leftSymbol == App.crossOrdinal) {
            this.boardView.getFieldAt(cell).setCross(App.mySignColour);
        } else {
            this.boardView.getFieldAt(cell).setCircle(App.mySignColour);
        }
        this.messenger.playPatSound();
    }

    /**
     * Mirror of markLeftMove for the right player: the cell code is 7 and the mark uses
     * opponentSignColour.
     */
    public void markRightMove(int cell) {
        this.gameState.finished = false;
        this.gameState.cells[cell] = 7;
        this.gameState.moveCount++;
        this.gameState.evaluateMove(cell);
        if (rightSymbol == App.crossOrdinal) {
            this.boardView.getFieldAt(cell).setCross(App.opponentSignColour);
        } else {
            this.boardView.getFieldAt(cell).setCircle(App.opponentSignColour);
        }
        this.messenger.playPatSound();
    }

    public abstract void onStartOver();

    public abstract void onGiveUp();

    public abstract void onContinue();

    /**
     * Receives the player code passed to onLineFound; 6 is the left player.
     */
    public abstract void onRoundEnded(int игрок);

    public abstract void onCellSelected(int cell);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups below, since findViewById searches this content view.
        setContentView(R.layout.board_layout);
        boardView = (BoardView) findViewById(R.id.board_gridview);
        leftIcon = (FieldView) findViewById(R.id.game_left_icon);
        rightIcon = (FieldView) findViewById(R.id.game_right_icon);
        leftScoreView = (TextView) findViewById(R.id.game_left_score);
        rightScoreView = (TextView) findViewById(R.id.game_right_score);
        turnArrow = (ImageView) findViewById(R.id.game_turn_arrow);
        menuLayout = (LinearLayout) findViewById(R.id.game_menu_screen);
        continueButton = (MenuTextView) findViewById(R.id.menu_continue);
        startOverButton = (MenuTextView) findViewById(R.id.menu_startover);
        giveUpButton = (MenuTextView) findViewById(R.id.menu_giveup);
        resultView = (MenuTextView) findViewById(R.id.menu_result);
        continueButton.setOnClickListener(new ContinueClickListener(this));
        startOverButton.setOnClickListener(new StartOverClickListener(this));
        giveUpButton.setOnClickListener(new GiveUpClickListener(this));
        boardView.setOnItemClickListener(new CellClickListener(this));
        app = (App) getApplication();
        messenger = app.getGameManager();
        resultView.setClickable(false);
        leftScoreView.setClickable(false);
        rightScoreView.setClickable(false);
        int preferredSign = app.getPreferences().getYourSign();

        // Example: a stored sign equal to crossOrdinal puts crosses on the left in mySignColour
        // and circles on the right in opponentSignColour; any other value gives the reverse.
        if (preferredSign == App.crossOrdinal) {
            leftSymbol = App.crossOrdinal;
            rightSymbol = App.circleOrdinal;
            leftIcon.setCross(App.mySignColour);
            rightIcon.setCircle(App.opponentSignColour);
        } else {
            leftSymbol = App.circleOrdinal;
            rightSymbol = App.crossOrdinal;
            leftIcon.setCircle(App.mySignColour);
            rightIcon.setCross(App.opponentSignColour);
        }
        messenger.playEffect(messenger.startGameSound);
    }

    /**
     * Clears both the views and the model; a fresh int[cellCount] is all zeros, the empty-cell
     * value.
     */
    public void resetBoard() {
        messenger.playEffect(this.messenger.startGameSound);
        boardView.resetFields();
        this.gameState.finished = false;
        this.gameState.cells = new int[gameState.cellCount];
        this.gameState.moveCount = 0;
    }

    public int getBoardSize() {
        // Falls back to a 3 by 3 board when no size is stored.
        return this.app.getPreferences().preferences.getInt("BoardSize", 3);
    }

    public int getWinLength() {
        // Falls back to three in a row when no length is stored.
        return this.app.getPreferences().preferences.getInt("WinLength", 3);
    }

    @Override
    public void onBackPressed() {
        // Back toggles the menu instead of leaving the screen. Opening it hides the last result,
        // and pressing Back again closes it.
        int visibility = menuLayout.getVisibility();
        if (visibility != View.VISIBLE) {
            resultView.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    public void hideStartOverButton() {
        startOverButton.setVisibility(View.GONE);
    }

    public void showFinishButton() {
        giveUpButton.setText(R.string.dialog_finish);
    }

    public void resetScores() {
        leftWins = 0;
        rightWins = 0;
        // Concatenating with "" turns the int count into text for the view.
        leftScoreView.setText("" + leftWins);
        rightScoreView.setText("" + rightWins);
        resetBoard();
        messenger.playEffect(messenger.startGameSound);
    }

    /**
     * A Bluetooth socket that comes after the screen was left is closed unused; returns whether it
     * was left.
     */
    public boolean closeIfLeft(Closeable socket) {
        // While the activity is live, the socket is left to the caller and false is returned.
        if (!isFinishing() && !isDestroyed()) return false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // A failed close is only logged; the method still reports the screen as left.
                e.printStackTrace();
            }
        }
        return true;
    }

    public void startGameWithSettings() {
        startGame(getBoardSize(), getWinLength());
    }

    public void startGame(int boardSize, int winLength) {
        // Lays out boardSize fields for the current display. The model below uses the same size,
        // so field and cell indices line up.
        boardView.layoutBoard(getWindowManager().getDefaultDisplay(), boardSize);
        this.gameState = new BoardGame(boardSize, winLength) {
            @Override
            public void onLineFound(int player, int[] cells, int color) {
                // A non-zero colour means a completed line: its cells are highlighted, the
                // winner's score goes up and the gong plays. Colour 0 plays only bothSound and
                // changes no score.
                if (color != 0) {
                    for (int cell : cells) {
                        boardView.getFieldAt(cell).highlight(color);
                    }
                    // 6 is the left player's cell code; any other code counts for the right
                    // player.
                    if (player == 6) {
                        leftWins++;
                        leftScoreView.setText(leftWins + "");
                    } else {
                        rightWins++;
                        rightScoreView.setText(rightWins + "");
                    }
                    messenger.playEffect(messenger.gongSound);
                } else {
                    messenger.playEffect(messenger.bothSound);
                }
                // Runs for both the winning and the zero-colour case.
                onRoundEnded(player);
            }
        };
    }

    public void showResult(String відсумок, int color) {
        resultView.setText(відсумок);
        resultView.setTextColor(color);
        menuLayout.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * 0 shows the left arrow and 180 the right one; any other value leaves the image unchanged.
     */
    public void setTurnArrow(int доповідь) {
        switch (доповідь) {
            case 0:
                turnArrow.setImageResource(R.drawable.left_arrow);
                break;
            case 180:
                turnArrow.setImageResource(R.drawable.right_arrow);
                break;
        }
    }
}
