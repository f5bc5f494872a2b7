/*
 * Chooses moves for a computer player on a size×size row-major board, where 0 is a free cell and 6
 * blocks a line. nextMove hands out cells from pendingMoves. When that queue is empty, or every
 * queued cell has been taken, it picks a free seed cell and calls bestLineFrom, which refills the
 * queue with the longest line through the seed that no 6 cell cuts. The queue is a
 * PriorityBlockingQueue, so cells come out in ascending index order, not in line order. The class
 * only reads board after creating it, so its owner must keep it up to date.
 */
package app.tictactoe.game;

import java.util.Queue;
import java.util.Random;
import java.util.concurrent.PriorityBlockingQueue;

public class MoveSelector {

    public int[] board;
    public int size;
    public Random random;
    public Queue<Integer> pendingMoves;


    public MoveSelector(int boardSize){
        board = new int[boardSize *boardSize];
        this.size = boardSize;
        // Seeded with the board size, so each new MoveSelector of the same size draws the same
        // random sequence.
        this.random = new Random(size);
        this.pendingMoves = new PriorityBlockingQueue<>();
    }

    public boolean isFree(int position){
        return board[position] == 0;
    }

    public int nextMove() {
        if(pendingMoves.isEmpty()) {
            int best;
            do {
                // Three times in four it tries size*size/2, which is the centre on odd sizes (4 on
                // a 3×3 board); otherwise it tries any index. The loop needs at least one free
                // cell on the board.
                best = random.nextDouble() < 0.75 ? size * size / 2 : random.nextInt(board.length);
            } while (!isFree(best));
            // The direction code returned is not needed here; only the refilled queue is used.
            bestLineFrom(best);
        }

        int next;
        do {
            if(pendingMoves.isEmpty()) {
                // Every queued cell has been taken, so a new seed and line are chosen.
                return nextMove();
            }
            next = pendingMoves.poll();
        }while(!isFree(next));
        return next;
    }

    public int lastMove = -1;

    /**
     * Walks from inicio both ways in each of the four directions, gathering cells up to a 6 (not
     * included) or the edge, and keeps the longest line. Ties keep the earlier direction, in the
     * order horizontal, vertical, \, /. It returns 2 for horizontal, 1 for vertical, 3 for \ and 4
     * for /. On an empty 3×3 board with inicio 4, all four lines have 3 cells, so the row 3, 4, 5
     * is queued and 2 is returned.
     */
    public final int bestLineFrom(int inicio) {
        int tam = 0, siguienteCelda;
        int[] candidato, mejor;
        int ptrJugador = 2;

        // Arrays of size slots fit a full line through the seed, which has at most size cells in
        // any of these directions.
        mejor = new int[size];
        candidato = new int[size];


        int tamHor = 0;
        siguienteCelda=inicio;
        // The first walk starts at inicio itself, so the seed is the first entry unless it holds
        // 6.
        while( (board[siguienteCelda]!=6)) {
            candidato[tamHor++] = siguienteCelda;
            if (isLeftEdge(siguienteCelda))
                break;

            siguienteCelda = moveLeft(siguienteCelda);
        }
        // The other half starts from the neighbour, so inicio is not added twice.
        if(!isRightEdge(inicio)) {
            siguienteCelda=moveRight(inicio);
            while( (board[siguienteCelda]!=6)) {
                candidato[tamHor++] = siguienteCelda;
                if (isRightEdge(siguienteCelda))
                    break;
                siguienteCelda = moveRight(siguienteCelda);
            }
        }
        System.arraycopy(candidato, 0,mejor,0, candidato.length);
        tam = tamHor;

        int tamVer = 0;
        candidato = new int[size];
        siguienteCelda=inicio;
        while((board[siguienteCelda]!=6)) {
            candidato[tamVer++] = siguienteCelda;
            if (isTopRow(siguienteCelda))
                break;

            siguienteCelda = moveUp(siguienteCelda);
        }
        if(!isBottomRow(inicio)) {
            siguienteCelda=moveDown(inicio);
            while( (board[siguienteCelda]!=6)) {
                candidato[tamVer++] = siguienteCelda;
                if (isBottomRow(siguienteCelda))
                    break;

                siguienteCelda = moveDown(siguienteCelda);
            }
        }
        if(tam < tamVer) {
            ptrJugador = 1;
            System.arraycopy(candidato, 0, mejor, 0, candidato.length);
            tam = tamVer;
        }

        int tamDiag = 0;
        candidato = new int[size];
        siguienteCelda=inicio;
        while((board[siguienteCelda]!=6)) {
            candidato[tamDiag++] = siguienteCelda;
            if (isTopRow(siguienteCelda) || isLeftEdge(siguienteCelda))
                break;

            siguienteCelda = moveUpLeft(siguienteCelda);
        }
        if(!isBottomRow(inicio)&&!isRightEdge(inicio)) {
            siguienteCelda=moveDownRight(inicio);
            while( (board[siguienteCelda]!=6)) {
                candidato[tamDiag++] = siguienteCelda;
                if (isBottomRow(siguienteCelda)||isRightEdge(siguienteCelda))
                    break;

                siguienteCelda = moveDownRight(siguienteCelda);
            }
        }
        if(tam < tamDiag) {
            ptrJugador = 3;
            System.arraycopy(candidato, 0, mejor, 0, candidato.length);
            tam = tamDiag;
        }

        int tamDiag2 = 0;
        candidato = new int[size];
        siguienteCelda=inicio;
        while((board[siguienteCelda]!=6)) {
            candidato[tamDiag2++] = siguienteCelda;
            if (isTopRow(siguienteCelda) || isRightEdge(siguienteCelda))
                break;

            siguienteCelda = moveUpRight(siguienteCelda);
        }
        if(!isBottomRow(inicio)&&!(inicio%size==0)) {
            siguienteCelda=moveDownLeft(inicio);
            while( (board[siguienteCelda]!=6)) {
                candidato[tamDiag2++] = siguienteCelda;
                if (isBottomRow(siguienteCelda)||isLeftEdge(siguienteCelda))
                    break;

                siguienteCelda = moveDownLeft(siguienteCelda);
            }
        }
        if(tam < tamDiag2) {
            ptrJugador = 4;
            System.arraycopy(candidato, 0, mejor, 0, candidato.length);
            tam = tamDiag2;
        }

        // The old plan is dropped before the new line is queued.
        pendingMoves.clear();
        //Agregamos las celdas de la mejor línea
        for (int i = 0; i < tam; i++) {
            pendingMoves.add(mejor[i]);
        }
        return ptrJugador;
    }

    /**
     * These steps return -1 when the move would leave the board. bestLineFrom checks the edge
     * before each step, so it never receives -1.
     */
    public final int moveDownLeft(int inicio) {
        if(isBottomRow(inicio)||(inicio%size==0))
            return -1;
        return inicio+size-1;
    }

    public final int moveUpLeft(int inicio) {
        if(isTopRow(inicio)||(inicio%size==0))
            return -1;
        return inicio-size-1;
    }

    public final int moveUpRight(int inicio) {
        if(isTopRow(inicio)||isRightEdge(inicio))
            return -1;
        return inicio-size+1;
    }

    public final int moveDownRight(int inicio) {
        if(isBottomRow(inicio)||isRightEdge(inicio))
            return -1;
        return inicio+size+1;
    }

    public final int moveUp(int inicio) {
        if(inicio-size<0)
            return -1;
        return inicio-size;
    }

    public final int moveDown(int inicio) {
        if(isBottomRow(inicio))
            return -1;
        return inicio+size;
    }

    public final int moveLeft(int inicio) {
        if(inicio%size==0)
            return -1;
        return inicio-1;
    }

    public final int moveRight(int inicio) {
        if(isRightEdge(inicio))
            return -1;
        return inicio+1;
    }

    /**
     * Edge tests: on a 3×3 board the top row is 0 to 2, the bottom row 6 to 8, the left column 0,
     * 3, 6 and the right column 2, 5, 8.
     */
    public final boolean isTopRow(int inicio) {
        return inicio-size<0;
    }

    public final boolean isBottomRow(int inicio) {
        return inicio+size>=board.length;
    }

    public final boolean isLeftEdge(int inicio) {
        return inicio%size==0;
    }

    public final boolean isRightEdge(int inicio2) {
        return (inicio2+1)%size==0;
    }


}
