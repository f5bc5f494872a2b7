/*
 * Applies network messages on the joining side of a game to JoinGameActivity. The control codes
 * are -1 for settings from the host, -2 for a lost connection, -3 when the host stopped the game
 * and -4 for a new match. Any other what value carries the host's cell index in its low eight
 * bits. On -1 the game is built from arg1 and arg2, and a -5 byte goes back, which HostGameHandler
 * takes as its signal to start.
 */
package app.game;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.tictactoe.game.VibrationHelper;

import com.evriria.tictactoe.activities.JoinGameActivity;
import com.evriria.tictactoebl.R;

public class JoinGameHandler extends Handler {
    public final JoinGameActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -2:
                // The toast and vibration are skipped once the activity is inactive, but the
                // activity finishes either way.
                if (this.activity.active) {
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.toast_connection_lost), Toast.LENGTH_LONG).show();
                    this.activity.vibration.vibrate();
                }
                this.activity.finish();
                break;
            case -4:
                // Zeroes both scores and clears the board. The joiner then waits for the host's
                // first move, with the arrow pointing right.
                this.activity.resetScores();
                this.activity.gameOver = false;
                this.activity.canMove = false;
                this.activity.setTurnArrow(180);
                break;
            case -3:
                JoinGameActivity.showToastOn(this.activity, this.activity.getString(R.string.toast_game_stopped_by_host));
                // Cleared before finishing, so a later -2 shows no connection-lost toast.
                this.activity.active = false;
                this.activity.vibration.vibrate();
                this.activity.finish();
                break;
            case -1: {
                // arg1 is the board size and arg2 the win length, in startGame's parameter order.
                // The game is built before the -5 reply, so gameState exists when the host's first
                // move arrives.
                this.activity.startGame(msg.arg1, msg.arg2);
                this.activity.connection.sendByte(-5);
                this.activity.progressDialog.dismiss();
                // The win length is appended to the toast text; for example, arg2 = 4 adds "4".
                JoinGameActivity.showToastOn(this.activity, this.activity.getString(R.string.toast_joingame_winlength) + msg.arg2);
                VibrationHelper vibration = this.activity.vibration;
                if (vibration.canVibrate && vibration.settings.isVibrationEnabled()) {
                    vibration.vibrator.vibrate(500L);
                }
                break;
            }
            default: {
                //0-255 ord.
                int cell = msg.what & 0xFF;
                if (!isPlayableCell(cell)) {
                    break;
                }
                // A move after a finished round opens the next one, so the board is cleared before
                // the move is placed.
                if (this.activity.gameOver) {
                    this.activity.resetBoard();
                    this.activity.gameOver = false;
                }
                // After the host's move the joiner may play, and the arrow points left.
                this.activity.canMove = true;
                this.activity.markRightMove(cell);
                this.activity.setTurnArrow(0);
                VibrationHelper vibration = this.activity.vibration;
                if (vibration.canVibrate && vibration.settings.isVibrationEnabled()) {
                    vibration.vibrator.vibrate(100L);
                }
                break;
            }
        }
    }

    public JoinGameHandler(JoinGameActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Same rule as the host side: no game or an out-of-range index is rejected. While gameOver any
     * in-range cell passes because the board is reset first; otherwise the cell must be 0.
     */
    private boolean isPlayableCell(int cell) {
        if (this.activity.gameState == null || this.activity.gameState.cells == null
                || cell < 0 || cell >= this.activity.gameState.cells.length) {
            return false;
        }
        return this.activity.gameOver || this.activity.gameState.cells[cell] == 0;
    }
}
