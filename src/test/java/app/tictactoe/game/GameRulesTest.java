/*
 * Checks BoardGame's line, draw and threat reports and MoveSelector's planning. game() builds a
 * BoardGame whose onLineFound and listener write text into events, so each check compares the
 * event list as a string. play makes a move the way the game screens do, then evaluates it.
 * Players mark cells with 6 and 7.
 */
package app.tictactoe.game;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** BoardGame's line detection and threat reports; MoveSelector's choice of line. */
public class GameRulesTest {

    private final List<String> events = new ArrayList<>();

    private BoardGame game(int size, int winLength) {
        BoardGame game = new BoardGame(size, winLength) {
            @Override
            public void onLineFound(int player, int[] cells, int direction) {
                // A draw comes with null cells; the copy is sorted so that the order in which
                // cells are found cannot change the text.
                int[] line = cells == null ? new int[0] : cells.clone();
                Arrays.sort(line);
                events.add("line " + player + " " + direction + " " + Arrays.toString(line));
            }
        };
        game.listener = (player, count, ends) -> events.add("threat " + player + " " + count + " " + Arrays.toString(ends));
        return game;
    }

    /** Marks each cell for the player as the game screens do. */
    private static void play(BoardGame game, int player, int... cells) {
        for (int cell : cells) {
            // finished is cleared before each move so that every placed cell is evaluated.
            game.finished = false;
            game.cells[cell] = player;
            game.moveCount++;
            game.evaluateMove(cell);
        }
    }

    private String lineAfter(int size, int... cells) {
        events.clear();
        BoardGame game = game(size, 3);
        // With no listener, only lines are recorded.
        game.listener = null;
        play(game, 6, cells);
        return events.toString();
    }

    @Test
    public void findsLinesInFourDirectionsButNotAcrossEdges() {
        // On a 4x4 board direction 1 is a row, 2 a column, 3 the diagonal with step 5, and 4 the
        // diagonal with step 3.
        assertEquals("[line 6 1 [4, 5, 6]]", lineAfter(4, 5, 6, 4));
        assertEquals("[line 6 2 [1, 5, 9]]", lineAfter(4, 1, 9, 5));
        assertEquals("[line 6 3 [0, 5, 10]]", lineAfter(4, 0, 10, 5));
        assertEquals("[line 6 4 [3, 6, 9]]", lineAfter(4, 3, 9, 6));
        assertEquals("[line 6 2 [7, 11, 15]]", lineAfter(4, 7, 11, 15));
        // 2, 3, 4 runs past the end of row 0, and 1, 4, 7 and 3, 8, 13 keep a diagonal step but
        // wrap a row edge, so none of them wins.
        assertEquals("[]", lineAfter(4, 2, 3, 4));
        assertEquals("[]", lineAfter(4, 1, 4, 7));
        assertEquals("[]", lineAfter(4, 3, 8, 13));
    }

    @Test
    public void fullBoardWithoutLineIsADraw() {
        BoardGame game = game(3, 3);
        game.listener = null;
        play(game, 6, 0, 1, 5, 6);
        play(game, 7, 2, 3, 4, 7);
        assertEquals("[]", events.toString());
        play(game, 7, 8);
        // Cell 8 fills the board with no three in a row, which is reported as player 0, direction
        // 0 and no cells.
        assertEquals("[line 0 0 []]", events.toString());
    }

    @Test
    public void reportsOpenLinesOneShortOfAWin() {
        BoardGame game = game(3, 3);
        play(game, 6, 3, 4);
        play(game, 7, 5);
        assertEquals("the player's open end", "[threat 6 2 [5]]", events.toString());

        events.clear();
        game = game(3, 3);
        play(game, 6, 6, 3);
        assertEquals("the open end in the top-left corner", "[threat 6 2 [0]]", events.toString());

        events.clear();
        game = game(3, 3);
        play(game, 6, 0, 1, 4);
        // Cell 4 opens both column 1-4-7 and diagonal 0-4-8, yet only the column's end 7 is
        // reported.
        assertEquals("one report a move", "[threat 6 2 [2], threat 6 2 [7]]", events.toString());

        events.clear();
        game = game(3, 3);
        play(game, 6, 3);
        play(game, 7, 4);
        play(game, 6, 5);
        play(game, 7, 1);
        assertEquals("the computer's own line", "[threat 7 2 [7]]", events.toString());

        events.clear();
        game = game(5, 4);
        play(game, 6, 6, 7, 8);
        assertEquals("both ends", "[threat 6 3 [5, 9]]", events.toString());

        events.clear();
        game = game(5, 4);
        play(game, 6, 10, 11, 13);
        assertEquals("a line with a gap", "[threat 6 3 [12]]", events.toString());
    }

    @Test
    public void moveSelectorFollowsTheLongestLineThePlayerLeavesOpen() {
        MoveSelector selector = new MoveSelector(3);
        selector.board[1] = 6;
        selector.board[3] = 6;
        selector.board[2] = 7;
        // Through 4, the row and the column hold player 6's marks and both diagonals are free of
        // them; the tie goes to the main diagonal 0, 4, 8.
        assertEquals("main diagonal before the equal anti-diagonal", 3, selector.bestLineFrom(4));
        assertEquals("[0, 4, 8]", Arrays.toString(selector.pendingMoves.toArray()));

        selector.board[0] = 6;
        // Cell 0 is now taken, so the next pending move is 4.
        assertEquals(4, selector.nextMove());
        selector.board[4] = 7;
        selector.board[8] = 6;
        // With 2 and 4 the computer's, the anti-diagonal 2, 4, 6 is chosen, which leaves 6 to
        // play.
        assertEquals("re-planned through the computer's cells", 4, selector.bestLineFrom(4));
        assertEquals(6, selector.nextMove());
    }
}
