/*
 * Runs a one-player game in which the user marks cells and the activity answers each move with a
 * computer move. The board-game listener reports lines as they grow, and those reports fill a
 * two-slot queue of candidate cells. makeComputerMove drains that queue or falls back to the
 * MoveSelector's own pick. A parallel int grid in MoveSelector holds 6 for the user and 7 for the
 * computer, and it is rebuilt whenever a new round or game begins.
 */
package com.evriria.tictactoe.activities;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.game.BaseGameActivity;
import app.tictactoe.game.BoardGame;
import app.tictactoe.game.MoveSelector;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class OnePlayerActivity extends BaseGameActivity {

   public boolean playerTurn;
   public boolean gameOver;
   public boolean firstPlayerStarts;
   public boolean awaitingForcedMove = false;
   public boolean awaitingReply = false;
   /**
    * Holds at most two candidate cells for the computer's next move. Its capacity of 2 is why
    * every add happens only right after a clear or onto an empty queue.
    */
   public Queue<Integer> queuedMoves;
   /**
    * Cell the user marked last, or -1 before any move; onMove compares it with the queue head.
    */
   public int lastPosition = -1;
   public MoveSelector board;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      startGameWithSettings();

      firstPlayerStarts = true;
      playerTurn = true;
      gameOver = false;
      queuedMoves = new ArrayBlockingQueue<>(2);

      board = new MoveSelector(getBoardSize());
      setTurnArrow(0);
      setGameListener(new BoardGame.MoveListener() {

         @Override
         public void onMove(int move, int count, int... lineCells) {
            // While a forced move or a reply is pending, a report is ignored unless the queue head
            // is the user's last cell, so the planned cell is not overwritten.
            boolean skip = awaitingForcedMove && !queuedMoves.isEmpty() && queuedMoves.peek() != lastPosition;
            skip |= awaitingReply && !queuedMoves.isEmpty() && queuedMoves.peek() != lastPosition;
            if (skip) {
               return;
            }
            // 7 marks the second player's (computer's) cells
            if (move == 7 && count >= getWinLength() - 1) {
               queuedMoves.clear();
               queuedMoves.add(lineCells[0]);
               awaitingForcedMove = true;
               return;
            }
            awaitingForcedMove = false;

            // 6 marks the first player's cells
            if (move == 6) {
               if (!awaitingForcedMove) {
                  // A user line one cell short of the win length drops any earlier candidates, so
                  // this line's cells are queued in their place.
                  if (count >= getWinLength() - 1) {
                     queuedMoves.clear();
                     awaitingReply = true;
                  }
                  if (queuedMoves.isEmpty()) {
                     queuedMoves.add(lineCells[0]);
                     // At most the first two cells are queued, matching the queue's capacity.
                     if (lineCells.length >= 2) {
                        queuedMoves.add(lineCells[1]);
                     }
                  }
               }
            } else {
               awaitingReply = false;
            }
         }
      });
   }

   @Override
   public void onRoundEnded(int player) {
      String result;
      int color;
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
      // Clearing the pending flags and the queue keeps onMove from skipping reports, and keeps
      // makeComputerMove from replaying a stale cell in the next round.
      awaitingForcedMove = false;
      awaitingReply = false;
      queuedMoves.clear();
   }

   @Override
   public void onGiveUp() {
      finish();
   }

   @Override
   public void onStartOver() {
      resetScores();
      setTurnArrow(0);
      // As at a round's end, no queued move of the old game carries over.
      queuedMoves.clear();
      awaitingForcedMove = false;
      awaitingReply = false;
      // An all-zero grid and an empty pendingMoves let the selector start the new game from
      // scratch.
      board.pendingMoves.clear();
      board.lastMove = -1;
      int size = board.size;
      board.board = new int[size * size];
      gameOver = false;
      playerTurn = true;
      firstPlayerStarts = true;
   }

   @Override
   public void onContinue() {
      if (gameOver) {
         resetBoard();
         board.pendingMoves.clear();
         board.lastMove = -1;
         int size = board.size;
         board.board = new int[size * size];
         gameOver = false;
         // firstPlayerStarts flips after every round, so starts alternate: the user opens the
         // first round set up in onCreate, the computer the next, then the user again.
         if (firstPlayerStarts) {
            playerTurn = false;
            setTurnArrow(180);
            makeComputerMove();
         } else {
            playerTurn = true;
            setTurnArrow(0);
         }
         firstPlayerStarts = !firstPlayerStarts;
      }
   }

   @Override
   public void onCellSelected(int position) {
      if (playerTurn) {
         lastPosition = position;
         markLeftMove(position);
         // The selector's grid is written here, while the on-screen mark comes from markLeftMove.
         board.board[position] = 6;
         if (board.pendingMoves.contains(position)) {
            board.bestLineFrom(board.lastMove);
         }
         setTurnArrow(180);
         playerTurn = false;
         // gameOver is read after the mark, so if onRoundEnded has already run, the computer does
         // not reply.
         if (!gameOver) {
            makeComputerMove();
         }
      }
   }

   /**
    * Picks and plays the computer's cell, then hands the turn back to the user. A continue inside
    * the do-while jumps straight to the isFree test, so it keeps the first queued cell. Because
    * the queue is drained by then, a taken cell leads to board.nextMove on the next pass.
    */
   public final void makeComputerMove() {
      int move;
      // Take a queued cell if there is one, otherwise let the board pick; repeat until the cell is free
      do {
         if (queuedMoves.size() == 1) {
            move = queuedMoves.poll();
         } else if (queuedMoves.size() == 2) {
            move = queuedMoves.poll();
            int move2 = queuedMoves.poll();
            if (!board.pendingMoves.contains(move)) {
               if (!board.pendingMoves.contains(move2)) {
                  // Both candidates are outside pendingMoves here. The first one is kept when it
                  // is the computer's last cell's neighbour in one of these six directions.
                  if (board.moveLeft(board.lastMove) == move
                        || board.moveRight(board.lastMove) == move
                        || board.moveDown(board.lastMove) == move
                        || board.moveUp(board.lastMove) == move
                        || board.moveUpLeft(board.lastMove) == move
                        || board.moveUpRight(board.lastMove) == move) {
                     continue;
                  }
                  if (board.moveLeft(board.lastMove) != move2
                        && board.moveRight(board.lastMove) != move2
                        && board.moveDown(board.lastMove) != move2
                        && board.moveUp(board.lastMove) != move2
                        && board.moveUpLeft(board.lastMove) != move2
                        && board.moveUpRight(board.lastMove) != move2) {
                     int lastMove = board.lastMove;
                     // Otherwise the higher-numbered cell wins. With lastMove 12, move 9 and move2
                     // 3, 3 <= 9 holds and 9 is kept. With move 5 and move2 8, 7 <= 4 fails and 8
                     // is taken.
                     if (lastMove - move <= lastMove - move2) {
                        continue;
                     }
                  }
               }
               // Runs whenever the first cell is outside pendingMoves and was not kept above, even
               // if move2 is pending. A first cell in pendingMoves skips this block and stays the
               // choice.
               move = move2;
            }
         } else {
            move = board.nextMove();
         }
      } while (!board.isFree(move));

      markRightMove(move);
      board.board[move] = 7;
      // lastMove anchors the neighbour tests, and bestLineFrom, on the next turns.
      board.lastMove = move;
      setTurnArrow(0);
      playerTurn = true;
   }
}
