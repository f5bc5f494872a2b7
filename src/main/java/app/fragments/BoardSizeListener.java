/*
 * Listens to the board-size picker in SettingsFragment. It lowers the win-length maximum to the
 * new size and turns the picker red with a one-time warning when the cells would be small for the
 * screen.
 */
package app.fragments;

import android.graphics.Color;
import android.widget.Toast;

import com.evriria.tictactoe.views.HorizontalPicker;
import com.evriria.tictactoebl.R;

public class BoardSizeListener implements HorizontalPicker.OnValueChangeListener {

    public final SettingsFragment settingsFragment;

    public BoardSizeListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void onBoardSizeChanged(int size) {
        settingsFragment.winLengthPicker.setMaximum(size);

        double screenSize = settingsFragment.app.getScreenSizeInches();
        double result = screenSize / (double) size;

        // The ratio is screen inches per cell. On a 5.5-inch screen, size 10 gives 0.55 (no
        // warning) and size 11 gives 0.5 (warning). The toast field acts as a latch. It is shown
        // once and then nulled, and it is only recreated, with the picker reset to black, after
        // the ratio gets back to 0.55 or more. So the toast does not repeat on every step past the
        // limit.
        if (result < 0.55) {
            if (settingsFragment.bigBoardToast != null) {
                settingsFragment.bigBoardToast.show();
                settingsFragment.bigBoardToast = null;
                settingsFragment.boardSizePicker.setColor(Color.RED);
            }
        } else if (settingsFragment.bigBoardToast == null) {
            settingsFragment.boardSizePicker.setColor(Color.BLACK);
            settingsFragment.bigBoardToast = Toast.makeText(settingsFragment.getContext(), settingsFragment.getString(R.string.toast_bigboard_warning), Toast.LENGTH_LONG);
        }
    }
}
