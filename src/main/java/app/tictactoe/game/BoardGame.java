/*
 * Base class for an n×n line game, where n is boardSize. The board is a row-major int array in
 * which 0 is an empty cell and 6 marks one player; any other value is reported as player 7. After
 * a move, evaluateMove scans out from that cell in four directions and collects the run of equal
 * cells into line. A run of winLength cells ends the scan through onLineFound, and a full board
 * with no win calls onLineFound with player 0. When a listener is set, runs short of winning by at
 * most gap that have an empty cell at an end, or just past one empty cell, go to notifyListener.
 * evaluateMove only reads cells and moveCount, so the subclass must place and count the move
 * before calling it.
 */
package app.tictactoe.game;

import com.evriria.tictactoe.activities.OnePlayerActivity;

public abstract class BoardGame {


    /**
     * Receives the moving player's value, the length of a run close to winning, and the one or two
     * empty cells that extend it.
     */
    public interface MoveListener{
        void onMove(int move, int count, int... lineCells);
    }

    /**
     * While this is null, evaluateMove only looks for a win or a full board and reports no runs.
     */
    public MoveListener listener;
    /**
     * Row-major board: a cell's index is row*boardSize + column, so on a 3×3 board index 5 is row
     * 1, column 2.
     */
    public int[] cells;
    // Dirección de la línea ganadora: 1 horizontal, 2 vertical, 3 diagonal principal, 4 diagonal inversa
    public int winDirection;
    public int winLength;
    /**
     * Holds the cell indices of the run being scanned, with the moved cell first. It has winLength
     * slots, so filling it is what ends a walk at a win.
     */
    public int[] line;
    public int boardSize;
    /**
     * evaluateMove reads this for its early return and for the full-board test; this class leaves
     * the counting to the subclass.
     */
    public int moveCount;
    public int cellCount;
    /**
     * Set by notifyListener to stop further threat reports; only the constructor sets it back to
     * false.
     */
    public boolean finished = false;
    /**
     * How many cells short of winLength a run may be and still be reported. It is 1 when boardSize
     * is at most winLength, else 2. A 3×3 board with winLength 3 gets gap 1, and a 5×5 board with
     * winLength 4 gets gap 2; in both cases runs of 2 are reported.
     */
    public int gap;

    public BoardGame(int boardSize, int winLength) {
        this.boardSize = boardSize;
        this.winLength = winLength;
        cellCount = boardSize*boardSize; //n² total de celdas
        line = new int[this.winLength];

        if(boardSize-winLength<1){
            gap = 1;
        }else{
            gap = 2;
        }

        finished = false;
        cells = new int[cellCount];
        moveCount= 0;
    }


    /**
     * Called on a win with the player value, line and a direction from 1 to 4, and with (0, null,
     * 0) when the board fills with no win.
     */
    public abstract void onLineFound(int player, int[] cellsInLine, int direction);
    /**
     * Evalua el movimiento recien hecho y determina si alguno de los jugadores ganó
     *
     * @param current La celda donde se acaba de hacer un movimiento
     */
    public final void evaluateMove(int current) {
        // longitud starts at 1 because the moved cell counts toward every run. startIndex and
        // endIndex later hold the empty cell past each end of the run, or -1 when there is none.
        int jugador_PID, startIndex, endIndex, index, longitud = 1;

        /*Optimizacion*/
        if(this.moveCount<(winLength-2)*2-1)
            return;

        // The early return above skips boards with too few moves for a run. With winLength 3 the
        // limit is (3-2)*2-1 = 1, so only a move count of 0 returns; with winLength 5, counts
        // below 5 return.
        line[0] = current;
        // Any cell value other than 6 is reported as player 7.
        jugador_PID = cells[current] != 6 ? 7 : 6;


        /*##################################################################
         * 1. Buscar linea Horizontal 	     <-- - - - - | - - ->
         * ################################################################## */

        startIndex = endIndex = -1;

        /*HACIA LA DERECHA*/
        if(!isRightEdge(current)) {
            // The right-edge check keeps the walk from wrapping into the next row.
            index = current + 1;
            while (cells[index] == cells[current]) {
                try {
                    // When line is full, this store throws and ends the walk; longitud then equals
                    // winLength, which triggers the win below. For winLength 3, two matching cells
                    // to the right fill slots 1 and 2 and make longitud 3.
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    break;
                }
                longitud++;
                if (isRightEdge(index)) {
                    // -1 records that the run reached the board edge, so there is no open cell on
                    // this side.
                    index = -1;
                    break;
                }
                index++;
            }
            // A win can be found from the right side alone, before the left side is scanned.
            if(longitud>=winLength){
                winDirection = 1;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            endIndex = index;
            // Only an empty cell is kept as an open end; a cell of the other player closes that
            // side.
            if(listener != null && endIndex != -1 && cells[endIndex] != 0)
                endIndex = -1;
        }

        /*HACIA LA IZQUIERDA*/
        if(!isLeftEdge(current)) {
            // The left walk writes into the same line array, so the cells from both sides share it
            // and longitud counts both.
            index = current - 1;
            while (cells[index] == cells[current]) {
                try {
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    break;
                }
                longitud++;
                if (isLeftEdge(index)) {
                    index = -1;
                    break;
                }
                index--;
            }
            if(longitud>=winLength){
                winDirection = 1;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            startIndex = index;
            if(listener != null && startIndex != -1 && cells[startIndex] != 0)
                startIndex = -1;
        }

        // Runs of at least winLength-gap are reported with their open ends, and shorter runs are
        // checked past one empty cell for more of the player's cells. Example on a 5×5 board with
        // winLength 4 (gap 2) and row cells 7, 0, 7, 0, 0, with the move at index 2: the left walk
        // stops at once and startIndex is 1. The cell beyond it holds 7, so extended becomes 2 and
        // the listener gets (7, 2, 1).
        if(listener != null){
            if(longitud>=winLength-gap){
                if(startIndex != -1 && endIndex != -1){
                    notifyListener(cells[current], longitud, startIndex, endIndex);
                }else if(startIndex != -1){
                    notifyListener(cells[current], longitud, startIndex);
                }else if(endIndex != -1){
                    notifyListener(cells[current], longitud, endIndex);
                }
            }else{
                // Contar las fichas propias que siguen tras la celda libre
                if(startIndex != -1 && !isLeftEdge(startIndex)){
                    // extended counts the split run without changing longitud, so the right-side
                    // check below still starts from the unsplit run.
                    int extended = longitud;
                    index = startIndex - 1;
                    while (cells[index] == cells[current]) {
                        extended++;
                        if (isLeftEdge(index))
                            break;
                        index--;
                    }
                    if(extended>=winLength-gap)
                        notifyListener(cells[current], extended, startIndex);
                }
                if(endIndex != -1 && !isRightEdge(endIndex)){
                    index = endIndex + 1;
                    while (cells[index] == cells[current]) {
                        // Here longitud itself grows; it is reset before the vertical scan, so
                        // nothing later reads the changed value.
                        longitud++;
                        if (isRightEdge(index))
                            break;
                        index++;
                    }
                    if(longitud>=winLength-gap)
                        notifyListener(cells[current], longitud, endIndex);
                }
            }
        }


        /*##################################################################
         * 2. Buscar linea Vertical  	     /|\
         *								      |
         *									  |
         *									 \|/
         ##################################################################*/

        longitud = 1;
        startIndex = endIndex = -1;

        //Hacia arriba
        if(!isTopRow(current)) {
            // Vertical steps are ±boardSize; the bounds test on index, not an edge flag, ends the
            // walk at the top.
            index = current - boardSize;
            while (index >= 0 && cells[index] == cells[current]) {
                try {
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException e) {
                    break;
                }
                index -= boardSize;
                longitud++;
            }
            if(longitud>=winLength){
                winDirection = 2;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            // index >= 0 keeps cell 0, so an open cell at the top-left corner is also reported
            // as a start end.
            if(listener != null && index >= 0 && cells[index] == 0)
                startIndex = index;
        }

        //Hacia abajo
        if(!isBottomRow(current)) {
            index = current + boardSize;
            // The bounds test against cellCount ends the walk at the bottom row.
            while (index < cellCount && cells[index] == cells[current]) {
                try {
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException e) {
                    break;
                }
                index += boardSize;
                longitud++;
            }
            if(longitud>=winLength){
                winDirection = 2;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            // Unlike the horizontal scan, the open end here is set only when it lies inside the
            // board and is empty.
            if(listener != null && index < cellCount && cells[index] == 0)
                endIndex = index;
        }

        if(listener != null){
            if(longitud>=winLength-gap){
                if(startIndex != -1 && endIndex != -1){
                    notifyListener(cells[current], longitud, startIndex, endIndex);
                }else if(startIndex != -1){
                    notifyListener(cells[current], longitud, startIndex);
                }else if(endIndex != -1){
                    notifyListener(cells[current], longitud, endIndex);
                }
            }else{
                // The top-row check keeps the step above startIndex at index 0 or more.
                if(startIndex != -1 && !isTopRow(startIndex)){
                    int extended = longitud;
                    index = startIndex - boardSize;
                    while (cells[index] == cells[current]) {
                        extended++;
                        if (isTopRow(index))
                            break;
                        index -= boardSize;
                    }
                    if(extended>=winLength-gap)
                        notifyListener(cells[current], extended, startIndex);
                }
                if(endIndex != -1 && !isBottomRow(endIndex)){
                    index = endIndex + boardSize;
                    while (cells[index] == cells[current]) {
                        longitud++;
                        if (isBottomRow(index))
                            break;
                        index += boardSize;
                    }
                    if(longitud>=winLength-gap)
                        notifyListener(cells[current], longitud, endIndex);
                }
            }
        }


        /*##################################################################
         * 3. Diagonal principal (\)
         ##################################################################*/

        longitud = 1;
        startIndex = endIndex = -1;

        //Hacia arriba a la izquierda
        if(!isLeftEdge(current) && !isTopRow(current)){
            // A \ step moves one row and one column together, so both edges are checked; leaving
            // through either edge would wrap to the other side of the board.
            index = current - boardSize - 1;
            while (index >= 0 && cells[index] == cells[current]) {
                try {
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    break;
                }
                longitud++;
                if (isLeftEdge(index) || isTopRow(index)) {
                    index = -1;
                    break;
                }
                // For example, on a 4×4 board the next cell up-left of index 10 is 5.
                index -= boardSize + 1;
            }
            if(longitud>=winLength){
                winDirection = 3;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            startIndex = index;
            if(listener != null && startIndex != -1 && cells[startIndex] != 0)
                startIndex = -1;
        }

        //Hacia abajo a la derecha
        if(!isBottomRow(current) && !isRightEdge(current)) {
            index = current + boardSize + 1;
            while (index < cellCount && cells[index] == cells[current]) {
                try {
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    break;
                }
                longitud++;
                if (isBottomRow(index) || isRightEdge(index)) {
                    index = -1;
                    break;
                }
                index += boardSize + 1;
            }
            if(longitud>=winLength){
                winDirection = 3;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            endIndex = index;
            if(listener != null && endIndex != -1 && cells[endIndex] != 0)
                endIndex = -1;
        }

        if(listener != null){
            if(longitud>=winLength-gap){
                if(startIndex != -1 && endIndex != -1){
                    notifyListener(cells[current], longitud, startIndex, endIndex);
                }else if(startIndex != -1){
                    notifyListener(cells[current], longitud, startIndex);
                }else if(endIndex != -1){
                    notifyListener(cells[current], longitud, endIndex);
                }
            }else{
                if(startIndex != -1 && !isTopRow(startIndex) && !isLeftEdge(startIndex)){
                    int extended = longitud;
                    index = startIndex - (boardSize + 1);
                    while (cells[index] == cells[current]) {
                        extended++;
                        if (isTopRow(index) || isLeftEdge(index))
                            break;
                        index -= boardSize + 1;
                    }
                    if(extended>=winLength-gap)
                        notifyListener(cells[current], extended, startIndex);
                }
                if(endIndex != -1 && !isBottomRow(endIndex) && !isRightEdge(endIndex)){
                    index = endIndex + boardSize + 1;
                    while (cells[index] == cells[current]) {
                        longitud++;
                        if (isBottomRow(index) || isRightEdge(index))
                            break;
                        index += boardSize + 1;
                    }
                    if(longitud>=winLength-gap)
                        notifyListener(cells[current], longitud, endIndex);
                }
            }
        }


        /*##################################################################
         * 4. Diagonal inversa (/)
         ##################################################################*/

        longitud = 1;
        startIndex = endIndex = -1;

        //Hacia arriba a la derecha
        if(!isTopRow(current) && !isRightEdge(current)){
            // A / step up-right subtracts boardSize-1: on a 3×3 board, going from 6 reaches 4,
            // then 2.
            index = current - boardSize + 1;
            while (index > 0 && cells[index] == cells[current]) {
                try {
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    break;
                }
                longitud++;
                if (isTopRow(index) || isRightEdge(index)) {
                    index = -1;
                    break;
                }
                index -= boardSize - 1;
            }
            if(longitud>=winLength){
                winDirection = 4;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            // In this direction the up-right open cell is stored as endIndex and the down-left one
            // as startIndex.
            endIndex = index;
            if(listener != null && endIndex != -1 && cells[endIndex] != 0)
                endIndex = -1;
        }

        //Hacia abajo a la izquierda
        if(!isBottomRow(current) && !isLeftEdge(current)){
            index = current + boardSize - 1;
            while (index < cellCount && cells[index] == cells[current]) {
                try {
                    line[longitud] = index;
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    break;
                }
                longitud++;
                if (isBottomRow(index) || isLeftEdge(index)) {
                    index = -1;
                    break;
                }
                index += boardSize - 1;
            }
            if(longitud>=winLength){
                winDirection = 4;
                onLineFound(jugador_PID, line, winDirection);
                return;
            }
            startIndex = index;
            if(listener != null && startIndex != -1 && cells[startIndex] != 0)
                startIndex = -1;
        }

        if(listener != null){
            if(longitud>=winLength-gap){
                if(startIndex != -1 && endIndex != -1){
                    notifyListener(cells[current], longitud, startIndex, endIndex);
                }else if(startIndex != -1){
                    notifyListener(cells[current], longitud, startIndex);
                }else if(endIndex != -1){
                    notifyListener(cells[current], longitud, endIndex);
                }
            }else{
                // The startIndex extension continues down-left and the endIndex extension
                // up-right, matching where each end was found.
                if(startIndex != -1 && !isBottomRow(startIndex) && !isLeftEdge(startIndex)){
                    int extended = longitud;
                    index = startIndex + boardSize - 1;
                    while (cells[index] == cells[current]) {
                        extended++;
                        if (isBottomRow(index) || isLeftEdge(index))
                            break;
                        index += boardSize - 1;
                    }
                    if(extended>=winLength-gap)
                        notifyListener(cells[current], extended, startIndex);
                }
                if(endIndex != -1 && !isTopRow(endIndex) && !isRightEdge(endIndex)){
                    index = endIndex - (boardSize - 1);
                    while (cells[index] == cells[current]) {
                        longitud++;
                        if (isTopRow(index) || isRightEdge(index))
                            break;
                        index -= boardSize - 1;
                    }
                    if(longitud>=winLength-gap)
                        notifyListener(cells[current], longitud, endIndex);
                }
            }
        }

        //Tablero lleno sin ganador: empate
        if(moveCount==cellCount)
            onLineFound(0,null,0);
    }

    /**
     * Bottom row: one more row down would pass the last cell, so on a 3×3 board these are cells 6
     * to 8.
     */
    public final boolean isBottomRow(int inicio) {
        return inicio+boardSize>=cellCount;
    }

    public final boolean isLeftEdge(int inicio) {
        return inicio%boardSize==0;
    }

    /**
     * Right column: the next index starts a new row, so on a 3×3 board these are cells 2, 5 and 8.
     */
    public final boolean isRightEdge(int inicio2) {
        return (inicio2+1)%boardSize==0;
    }

    public final boolean isTopRow(int inicio) {
        return inicio-boardSize<0;
    }


    /**
     * Reports a threat at most once per game through finished. For player 6, only runs of
     * winLength-1 or more set finished. Any report for player 7 sets finished, and a player 7 run
     * of length other than winLength-1 is sent even when finished is already set. The listener
     * is called through MoveListener.onMove.
     */
    public final void notifyListener(int jugador_PID,int longitud,int... closeCells) {
        // When listener is null, the player 7 branch still reaches the call with a null listener.
        if(jugador_PID!=7||longitud==winLength-1){
            if(listener == null||finished)
                return;
            // In this branch only a run one cell short of winning locks further reports. With
            // winLength 4, a run of 3 sets finished, while a run of 2 is sent without setting it.
            if(longitud>=winLength-1){finished = true;}
        }else{
            finished = true;
        }

        // closeCells holds the one or two empty cells passed in by evaluateMove.
        listener.onMove(jugador_PID, longitud, closeCells);
    }


}
