/*
 * Forwards a tapped cell position to onCellSelected only when that field is blank and the menu is
 * hidden, so taps on filled cells or behind the menu are ignored.
 */
package app.game;

import android.view.View;
import android.widget.AdapterView;

import com.evriria.tictactoe.views.FieldView;

public class CellClickListener implements AdapterView.OnItemClickListener {
    public final BaseGameActivity activity;

    public CellClickListener(BaseGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int cell, long id) {
        FieldView theClickedCell = (FieldView) view;
        if (theClickedCell.isBlank() && this.activity.menuLayout.getVisibility() != View.VISIBLE) {
            this.activity.onCellSelected(cell);
        }
    }
}
