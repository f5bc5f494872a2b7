/*
 * Settings screen. onCreateView finds the switches, pickers and sign view, loads their first state
 * from the app's SettingsStore, and sends clicks to this fragment and checked changes to the two
 * listener classes. Music and vibration are saved and applied at once through applyMusicSetting
 * and applyVibrationSetting. The other values are written together by saveSettings on pause and
 * again on stop. Every method that reads app depends on onCreateView having set it.
 */
package app.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.tictactoe.game.SettingsStore;
import app.tictactoe.game.SoundPlayer;
import app.tictactoe.game.VibrationHelper;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoe.views.FieldView;
import com.evriria.tictactoe.views.HorizontalPicker;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    public MenuTextView musicTextView, fxTextView, vibrationTextView, boardSizeTextView, winLengthTextView, yourSignTextView;
    public Switch musicSwitch, fxSwitch, vibrationSwitch;
    public FieldView yourSignView;
    public HorizontalPicker boardSizePicker, winLengthPicker;
    /**
     * Warning toast that is waiting to be shown. BoardSizeListener nulls it after showing it, so
     * null means the warning was already given for the current oversized board.
     */
    public Toast bigBoardToast;
    public App app;

    @Override
    public void onPause() {
        super.onPause();
        saveSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
        saveSettings();
    }

    /**
     * Saves the switch state straight away, then starts the background player or pauses the music.
     * Starting also needs soundPlayer.settings to report music as enabled.
     */
    public final void applyMusicSetting() {
        boolean musicEnabled = musicSwitch.isChecked();
        app.getPreferences().editor.putBoolean("MusicEnable", musicEnabled).commit();

        if (musicEnabled) {
            SoundPlayer soundPlayer = app.getGameManager();
            MediaPlayer musicPlayer = soundPlayer.backgroundMusic;
            if (soundPlayer.settings.isMusicEnabled()) {
                soundPlayer.startPlayer(musicPlayer);
            }
        } else {
            app.getGameManager().pauseMusic();
        }
    }

    /**
     * Saves the vibration flag. When it is turned on, the device gives a 300 ms test vibration. On
     * a device that cannot vibrate, a toast is shown and both the stored flag and the switch are
     * turned back off. That setChecked(false) fires VibrationSwitchListener, which runs this
     * method again with the switch off, so it only stores false.
     */
    public final void applyVibrationSetting() {
        boolean vibrationEnabled = vibrationSwitch.isChecked();
        app.getPreferences().setVibrationEnabled(vibrationEnabled);

        if (vibrationEnabled) {
            if (app.getSessionManager().canVibrate) {
                VibrationHelper vibrationHelper = app.getSessionManager();
                if (vibrationHelper.canVibrate && vibrationHelper.settings.isVibrationEnabled()) {
                    vibrationHelper.vibrator.vibrate(300L);
                }
            } else {
                Toast.makeText(getContext(), R.string.toast_novibrator, Toast.LENGTH_SHORT).show();
                app.getPreferences().setVibrationEnabled(false);
                vibrationSwitch.setChecked(false);
            }
        }
    }

    /**
     * Commits each value on its own. Vibration is not written here because applyVibrationSetting
     * stores it at once. The sign is stored as App.crossOrdinal or App.circleOrdinal.
     */
    public final void saveSettings() {
        SettingsStore settingsStore = app.getPreferences();
        settingsStore.editor.putBoolean("MusicEnable", musicSwitch.isChecked()).commit();
        settingsStore.editor.putBoolean("FXEnable", fxSwitch.isChecked()).commit();
        settingsStore.editor.putInt("BoardSize", boardSizePicker.getValue()).commit();
        settingsStore.editor.putInt("WinLength", winLengthPicker.getValue()).commit();
        settingsStore.editor.putInt("YourSign", yourSignView.isCross() ? App.crossOrdinal : App.circleOrdinal).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        //Findings
        musicTextView = view.findViewById(R.id.music_textview);
        fxTextView = view.findViewById(R.id.fx_textview);
        vibrationTextView = view.findViewById(R.id.vibration_textview);
        musicSwitch = view.findViewById(R.id.music_switch);
        fxSwitch = view.findViewById(R.id.fx_switch);
        vibrationSwitch = view.findViewById(R.id.vibration_switch);
        boardSizeTextView = view.findViewById(R.id.boardsize_textview);
        winLengthTextView = view.findViewById(R.id.winlength_textview);
        boardSizePicker = view.findViewById(R.id.boardsize_picker);
        boardSizePicker.setRange(3, 15);
        winLengthPicker = view.findViewById(R.id.winlength_picker);
        // The win-length maximum comes from the board picker's value at this moment, before the
        // stored size is loaded below. BoardSizeListener lowers it later whenever the size
        // changes.
        winLengthPicker.setRange(3, boardSizePicker.getValue());
        boardSizePicker.setOnValueChangeListener(new BoardSizeListener(this));
        yourSignTextView = view.findViewById(R.id.yoursign_textview);
        yourSignView = view.findViewById(R.id.toursign_fieldview);
        //end Findings
        //Listener
        musicTextView.setOnClickListener(this);
        fxTextView.setOnClickListener(this);
        vibrationTextView.setOnClickListener(this);
        musicSwitch.setOnClickListener(this);
        // The music switch has both a click listener and a checked-change listener. One tap on it
        // runs applyMusicSetting once through each path.
        musicSwitch.setOnCheckedChangeListener(new MusicSwitchListener(this));
        fxSwitch.setOnClickListener(this);
        vibrationSwitch.setOnClickListener(this);
        vibrationSwitch.setOnCheckedChangeListener(new VibrationSwitchListener(this));
        boardSizeTextView.setOnClickListener(this);
        winLengthTextView.setOnClickListener(this);
        yourSignTextView.setOnClickListener(this);
        yourSignView.setOnClickListener(this);
        //end Listeners
        //Injections
        app = (App) getActivity().getApplication();
        bigBoardToast = Toast.makeText(getContext(), R.string.toast_bigboard_warning, Toast.LENGTH_LONG);
        //end Injections
        //Init values
        musicSwitch.setChecked(app.getPreferences().isMusicEnabled());

        fxSwitch.setChecked(app.getPreferences().isFxEnabled());

        // The vibration switch is only ever cleared here, never set. When vibration is enabled it
        // keeps the state the inflated layout gave it.
        if (!app.getPreferences().isVibrationEnabled()) {
            vibrationSwitch.setChecked(false);
        }

        boardSizePicker.setValue(app.getPreferences().getBoardSize());
        winLengthPicker.setValue(app.getPreferences().getWinLength());
        // Any stored sign other than crossOrdinal is shown as a circle. Both signs are drawn in
        // my_sign_colour.
        if (app.getPreferences().getYourSign() == App.crossOrdinal)
            yourSignView.setCross(ContextCompat.getColor(getContext(), R.color.my_sign_colour));
        else
            yourSignView.setCircle(ContextCompat.getColor(getContext(), R.color.my_sign_colour));
        //end Init values
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_textview:
                // setChecked fires MusicSwitchListener, and then the explicit call runs
                // applyMusicSetting a second time with the same switch state.
                if (musicSwitch.isChecked()) {
                    musicSwitch.setChecked(false);
                    applyMusicSetting();
                } else {
                    musicSwitch.setChecked(true);
                    applyMusicSetting();
                }
                break;
            // Effects have no immediate action. The switch state only reaches the store through
            // saveSettings.
            case R.id.fx_textview:
                if (fxSwitch.isChecked()) {
                    fxSwitch.setChecked(false);
                } else {
                    fxSwitch.setChecked(true);
                }
                break;
            case R.id.music_switch:
                applyMusicSetting();
                break;
            case R.id.vibration_textview:
                // As with music, setChecked fires VibrationSwitchListener, so
                // applyVibrationSetting runs twice for each tap on the label.
                if (vibrationSwitch.isChecked()) {
                    vibrationSwitch.setChecked(false);
                    applyVibrationSetting();
                } else {
                    vibrationSwitch.setChecked(true);
                    applyVibrationSetting();
                }
                break;
            case R.id.vibration_switch:
                applyVibrationSetting();
                break;
            case R.id.boardsize_textview:
                boardSizePicker.increment(true);
                break;
            case R.id.winlength_textview:
                winLengthPicker.increment(true);
                break;
            case R.id.yoursign_textview:
            // The label and the sign view both flip between cross and circle. The choice is saved
            // later by saveSettings.
            case R.id.toursign_fieldview:
                if (yourSignView.isCircle())
                    yourSignView.setCross(ContextCompat.getColor(getContext(), R.color.my_sign_colour));
                else
                    yourSignView.setCircle(ContextCompat.getColor(getContext(), R.color.my_sign_colour));
                break;
        }
    }

    /**
     * Static bridges that the switch listener classes call to reach the fragment's apply methods.
     */
    public static void musicChanged(SettingsFragment fragment) {
        fragment.applyMusicSetting();
    }

    public static void vibrationChanged(SettingsFragment fragment) {
        fragment.applyVibrationSetting();
    }
}
