/*
 * Applies network messages on the host's side of a game to HostGameActivity. Negative what codes
 * are control signals: -2 means the connection was lost, -3 means the opponent gave up, and -5
 * starts the game with the host's stored settings. Any other value carries the opponent's cell
 * index in its low eight bits; after a check, that move is drawn as the right player's and the
 * turn passes back to the host.
 */
package app.game;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.tictactoe.game.VibrationHelper;

import com.evriria.tictactoe.activities.HostGameActivity;
import com.evriria.tictactoebl.R;

public class HostGameHandler extends Handler {
    public final HostGameActivity activity;

    public HostGameHandler(HostGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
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
            case -5: {
                // Builds gameState from the stored board size and win length before the progress
                // dialog closes; the longer 500 ms vibration marks the start.
                this.activity.startGameWithSettings();
                this.activity.progressDialog.dismiss();
                VibrationHelper vibration = this.activity.vibration;
                if (vibration.canVibrate && vibration.settings.isVibrationEnabled()) {
                    vibration.vibrator.vibrate(500L);
                }
                break;
            }
            case -3:
                HostGameActivity.showToastOn(this.activity, this.activity.getString(R.string.toast_opponent_gaveup));
                // Cleared before finishing, so a later -2 for this screen shows no connection-lost
                // toast.
                this.activity.active = false;
                this.activity.vibration.vibrate();
                this.activity.finish();
                break;
            default: {
                //Range of field value
                int cell = msg.what & 0xFF;
                if (!isPlayableCell(cell)) {
                    break;
                }
                // A move that arrives after a round ended opens the next round, so the board is
                // cleared first and the move lands on an empty board.
                if (this.activity.gameOver) {
                    this.activity.resetBoard();
                    this.activity.gameOver = false;
                }
                // The opponent has moved, so the host may move next and the arrow points left.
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

    private boolean isPlayableCell(int cell) {
        // Rejects moves before startGame and indices outside the board. While gameOver, any
        // in-range cell passes because the caller clears the board first; otherwise the cell must
        // still be 0.
        if (this.activity.gameState == null || this.activity.gameState.cells == null
                || cell < 0 || cell >= this.activity.gameState.cells.length) {
            return false;
        }
        return this.activity.gameOver || this.activity.gameState.cells[cell] == 0;
    }
}
