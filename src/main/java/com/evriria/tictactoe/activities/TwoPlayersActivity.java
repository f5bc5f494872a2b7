/*
 * Runs a two-player game on one device. Each tap marks a cell for whichever side holds the turn,
 * and the turn arrow swings between 0 and 180 to show who is next. A round ends through
 * onRoundEnded, which shows the winner or a draw and sets gameOver. Only after that does
 * onContinue clear the board and start another round.
 */
package com.evriria.tictactoe.activities;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.game.BaseGameActivity;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

public class TwoPlayersActivity extends BaseGameActivity {

   public boolean playerTurn;
   public boolean gameOver;
   public boolean firstPlayerStarts;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      startGameWithSettings();

      firstPlayerStarts = true;
      playerTurn = true;
      gameOver = false;
      setTurnArrow(0);
   }

   @Override
   public void onRoundEnded(int player) {
      String result;
      int color;
      // 6 marks the first player's cells, 7 the second player's
      switch (player) {
         case 6:
            result = getString(R.string.first_player_win);
            color = App.mySignColour;
            break;
         case 7:
            result = getString(R.string.second_player_win);
            color = App.opponentSignColour;
            break;
         default:
            result = getString(R.string.draw);
            color = ContextCompat.getColor(getApplicationContext(), R.color.green);
            break;
      }
      showResult(result, color);
      gameOver = true;
   }

   @Override
   public void onGiveUp() {
      finish();
   }

   @Override
   public void onStartOver() {
      // Resets scores and gives the first player both the turn and the next round's opening.
      resetScores();
      setTurnArrow(0);
      gameOver = false;
      playerTurn = true;
      firstPlayerStarts = true;
   }

   @Override
   public void onContinue() {
      if (gameOver) {
         resetBoard();
         gameOver = false;
         // Starts alternate: the first round opens with the first player and the next with the
         // second, because the flag flips after every round.
         if (firstPlayerStarts) {
            playerTurn = false;
            setTurnArrow(180);
         } else {
            playerTurn = true;
            setTurnArrow(0);
         }
         firstPlayerStarts = !firstPlayerStarts;
      }
   }

   @Override
   public void onCellSelected(int position) {
      // Turns strictly alternate. A first-player tap sets the arrow to 180 and hands over, and a
      // second-player tap sets it back to 0.
      if (playerTurn) {
         markLeftMove(position);
         setTurnArrow(180);
         playerTurn = false;
      } else {
         markRightMove(position);
         setTurnArrow(0);
         playerTurn = true;
      }
   }
}
