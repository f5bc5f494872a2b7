/*
 * Draws one board cell: its share of the grid lines, its mark and an optional win stroke. The cell
 * knows its index and the board size, and onDraw uses them to draw borders only on edges shared
 * with a neighbour, so the outer rim of the board has no line. Marks are set through setCross,
 * setCircle or setMark and cleared by reset, each of which invalidates the view to trigger a
 * redraw. highlight adds a line through the cell that only shows on a marked cell.
 */
package com.evriria.tictactoe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class FieldView extends View {

    /**
     * Both stay -1 for cells built by the other constructors, which makes onDraw draw all four
     * edges.
     */
    public int boardSize = -1;
    public int position = -1;
    public Mark mark = Mark.BLANK;
    /**
     * Colour of the mark stroke; reset leaves it, and winLine, unchanged.
     */
    public int color = -1;

    public Paint markPaint;
    public Paint linePaint;
    public Paint winPaint;

    public boolean highlighted = false;
    /**
     * Direction code for the win stroke, 1 to 4; see onDraw.
     */
    public int winLine;


    public FieldView(Context context) {
        super(context);
        initPaints();
    }

    public FieldView(Context context, int boardSize, int position) {
        super(context);
        this.boardSize = boardSize;
        this.position = position;
        initPaints();
    }

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public final void initPaints() {
        linePaint = new Paint();
        markPaint = new Paint();
        winPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        winPaint.setColor(Color.BLACK);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is used for every coordinate, since BoardView gives each cell equal width
        // and height.
        int w = getMeasuredWidth();
        float winDelta = 0.05f * w;
        linePaint.setStrokeWidth(0.08f * w);

        // shader for gradient effect
        linePaint.setShader(new LinearGradient(0, 0, w * 0.2f, w * 0.6f, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));

        // Corner checks come before the row and column checks because a corner also matches those;
        // index 0, for instance, satisfies position % boardSize == 0. On a 3 x 3 board indices 0,
        // 2, 6 and 8 are corners, 1 and 7 are the top and bottom middles, 3 and 5 are the side
        // middles, and 4 draws all four edges.
        if (position != -1) {
            if (position == 0) {
                // Top-left corner: right and bottom edges only.
                canvas.drawLine(w, 0, w, w, linePaint);
                canvas.drawLine(w, w, 0, w, linePaint);
            } else if (position == boardSize - 1) {
                canvas.drawLine(w, w, 0, w, linePaint);
                canvas.drawLine(0, w, 0, 0, linePaint);
            } else if (position == boardSize * boardSize - boardSize) {
                canvas.drawLine(0, 0, w, 0, linePaint);
                canvas.drawLine(w, 0, w, w, linePaint);
            } else if (position == boardSize * boardSize - 1) {
                canvas.drawLine(0, 0, w, 0, linePaint);
                canvas.drawLine(0, w, 0, 0, linePaint);
            } else if (position > 0 && position < boardSize) {
                canvas.drawLine(w, 0, w, w, linePaint);
                canvas.drawLine(w, w, 0, w, linePaint);
                canvas.drawLine(0, w, 0, 0, linePaint);
            } else if (position > boardSize * boardSize - boardSize && position < boardSize * boardSize) {
                canvas.drawLine(0, 0, w, 0, linePaint);
                canvas.drawLine(w, 0, w, w, linePaint);
                canvas.drawLine(0, w, 0, 0, linePaint);
            } else if (position % boardSize == 0) {
                canvas.drawLine(0, 0, w, 0, linePaint);
                canvas.drawLine(w, 0, w, w, linePaint);
                canvas.drawLine(w, w, 0, w, linePaint);
            } else if ((position + 1) % boardSize == 0) {
                canvas.drawLine(0, 0, w, 0, linePaint);
                canvas.drawLine(w, w, 0, w, linePaint);
                canvas.drawLine(0, w, 0, 0, linePaint);
            } else {
                canvas.drawLine(0, 0, w, 0, linePaint);
                canvas.drawLine(w, 0, w, w, linePaint);
                canvas.drawLine(w, w, 0, w, linePaint);
                canvas.drawLine(0, w, 0, 0, linePaint);
            }
        } else {
            canvas.drawLine(0, 0, w, 0, linePaint);
            canvas.drawLine(w, 0, w, w, linePaint);
            canvas.drawLine(w, w, 0, w, linePaint);
            canvas.drawLine(0, w, 0, 0, linePaint);
        }

        if (mark != Mark.BLANK) {
            // Insets the mark by 20 percent on each side, with a stroke a quarter of the width;
            // for a 300 px cell delta is 60, the cross runs from 60 to 240 and the circle has
            // radius 90 around 150.
            int boxW = getMeasuredWidth();
            int delta = (int) (boxW * 0.2);
            markPaint.setColor(color);
            markPaint.setStrokeWidth(boxW / 4);

            switch (mark) {
                case CROSS:
                    canvas.drawLine(delta, delta, boxW - delta, boxW - delta,
                            markPaint);
                    canvas.drawLine(delta, boxW - delta, boxW - delta, delta,
                            markPaint);
                    break;
                case CIRCLE:
                    canvas.drawCircle(boxW / 2, boxW / 2, (boxW - delta * 2) / 2,
                            markPaint);
                    break;
                default:
                    break;
            }

            // This sits inside the mark check, so a highlighted blank cell shows no stroke.
            if (highlighted) {
                winPaint.setStrokeWidth(winDelta);
                // 1 draws horizontally through the middle, 2 vertically, 3 from top-left to
                // bottom-right and 4 from bottom-left to top-right; any other value draws nothing.
                switch (winLine) {
                    case 1:
                        canvas.drawLine(0, w / 2f, w, w / 2f, winPaint);
                        break;
                    case 2:
                        canvas.drawLine(w / 2f, 0, w / 2f, w, winPaint);
                        break;
                    case 3:
                        canvas.drawLine(0, 0, w, w, winPaint);
                        break;
                    case 4:
                        canvas.drawLine(0, w, w, 0, winPaint);
                        break;
                }
            }
        }
    }

    public boolean isBlank() {
        return mark == Mark.BLANK;
    }

    public void setCircle(int color) {
        mark = Mark.CIRCLE;
        this.color = color;
        invalidate();
    }

    /**
     * The ordinal indexes Mark.values(), so 0 is blank, 1 is cross and 2 is circle; anything
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public void setMark(int ordinal, int color) {
        mark = Mark.values()[ordinal];
        this.color = color;
        invalidate();
    }

    public void highlight(int i) {
        highlighted = true;
        winLine = i;
        invalidate();
    }

    public void setCross(int color) {
        mark = Mark.CROSS;
        this.color = color;
        invalidate();
    }

    public boolean isCircle() {
        return mark == Mark.CIRCLE;
    }

    public boolean isCross() {
        return mark == Mark.CROSS;
    }

    public void reset() {
        highlighted = false;
        mark = Mark.BLANK;
        invalidate();
    }

    public enum Mark {
        BLANK, // field is blank
        CROSS, // field is a cross
        CIRCLE // field is a circle
    }
}
