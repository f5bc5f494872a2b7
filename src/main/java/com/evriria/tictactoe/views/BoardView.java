/*
 * Shows a square board of FieldView cells sized to the screen and serves them through its own
 * adapter. layoutBoard must run first: it creates the cell array that getFieldAt, resetFields and
 * the adapter all read, and until then they fail on a null array.
 */
package com.evriria.tictactoe.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

public class BoardView extends GridView {

    public FieldView[] fields;

    public BoardView(Context context) {
        super(context);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private FieldView[] getFieldArray() {
        return fields;
    }

    public FieldView getFieldAt(int index) {
        return fields[index];
    }

    public void resetFields() {
        for (FieldView field : getFieldArray()) {
            field.reset();
        }
    }

    /**
     * Takes the smaller screen dimension, uses 90 percent of it as the board side and divides that
     * equally among the columns; for a 1080 x 1920 display and boardSize 3 the board is 972 px and
     * each cell 324 px. Each cell gets its index so it can draw its own borders. Calling this
     * again replaces every cell with a new blank one.
     */
    public void layoutBoard(Display display, int boardSize) {
        Point size = new Point();
        display.getSize(size);
        int biggerDimension = Math.min(size.x, size.y);
        int boardWidth = (int) (0.90 * biggerDimension);

        int cellWidth = boardWidth / boardSize;

        fields = new FieldView[boardSize * boardSize];

        for (int i = 0; i < fields.length; i++) {
            fields[i] = new FieldView(getContext(), boardSize, i);
            fields[i].setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
        }

        // The centring rule needs the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params
                = new RelativeLayout.LayoutParams(boardWidth, boardWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        setLayoutParams(params);
        setNumColumns(boardSize);
        setAdapter(new BoardAdapter());
    }

    public class BoardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fields.length;
        }

        @Override
        public Object getItem(int position) {
            return fields[position];
        }

        @Override
        public long getItemId(int position) {
            return fields[position].getId();
        }

        /**
         * Returns the stored cell and ignores convertView, so each position keeps its own view
         * instance and the mark drawn on it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return fields[position];
        }
    }
}
