/*
 * Drives the one-player, two-player and settings screens from the main menu the way a user taps,
 * reading the outcome from views, the App's preferences and its sound player. open clicks a menu
 * button and builds the activity from the intent the menu fired, tap feeds board cells, board
 * renders the grid as a row of X, O and dots, and assertResult checks the end-of-round panel. Some
 * tests write preferences straight through the App's editor before building the screen that reads
 * them.
 */
package com.evriria.tictactoe.activities;

import static com.evriria.tictactoe.activities.MainActivityTest.awaitMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.fragments.MainMenuFragment;
import app.fragments.SettingsFragment;
import app.game.BaseGameActivity;
import app.tictactoe.game.SettingsStore;
import app.tictactoe.game.SoundPlayer;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoe.views.FieldView;
import com.evriria.tictactoebl.R;

import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The offline jobs, each started from the main menu as a user would. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    /**
     * The sound player read here is the one the menu uses, as the assertSame in
     * soundsAndVibrationFollowTheSettings checks.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Fails unless the menu started exactly this activity type; the new activity is built from
     * that same intent, so its extras reach the game screen.
     */
    private static <T extends Activity> T open(MainActivity main, Function<MainMenuFragment, View> button, Class<T> type) throws Exception {
        button.apply(awaitMenu(main)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The cast relies on the settings fragment having replaced the menu in the container after one
     * idle.
     */
    private static SettingsFragment openSettings(MainActivity main) throws Exception {
        awaitMenu(main).settingsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainmenu_view_container);
    }

    /**
     * Taps go through performItemClick on the board view so that the activity's item-click
     * handling runs; the cell index serves as both position and id.
     */
    private static void tap(BaseGameActivity game, int... cells) {
        for (int cell : cells) {
            game.boardView.performItemClick(game.boardView.getFieldAt(cell), cell, cell);
        }
    }

    /** The board as text, X for crosses and O for circles. */
    private static String board(BaseGameActivity game) {
        StringBuilder text = new StringBuilder();
        // Fields are in board order, row by row, so on a 3×3 board index 4 is the centre and 6, 7,
        // 8 is the bottom row.
        for (FieldView field : game.boardView.fields) {
            text.append(field.isCross() ? 'X' : field.isCircle() ? 'O' : '.');
        }
        return text.toString();
    }

    /**
     * Only the cells of the winning line are checked as highlighted; the other cells are not
     * checked.
     */
    private static void assertResult(BaseGameActivity game, int text, int colour, int... line) {
        assertEquals(View.VISIBLE, game.menuLayout.getVisibility());
        assertEquals(game.getString(text), game.resultView.getText().toString());
        assertEquals(colour, game.resultView.getCurrentTextColor());
        for (int cell : line) {
            assertTrue(game.boardView.getFieldAt(cell).highlighted);
        }
    }

    @Test
    public void onePlayerAgainstTheComputer() throws Exception {
        OnePlayerActivity game = open(main(), menu -> menu.onePlayerButton, OnePlayerActivity.class);
        assertEquals(9, game.boardView.fields.length);

        // X takes the centre and O answers at corner 0. X at 1 threatens column 1-4-7, so O takes
        // 7. X at 2 threatens diagonal 2-4-6, so O takes 6. X at 3 threatens row 3-4-5, but O
        // completes 6-7-8 at 8 instead.
        tap(game, 4);
        assertEquals("the computer answers at once", "O...X....", board(game));
        tap(game, 1);
        assertEquals("it blocks the column", "OX..X..O.", board(game));
        tap(game, 2);
        assertEquals("it blocks the diagonal", "OXX.X.OO.", board(game));
        tap(game, 3);
        assertEquals("it completes its own line before blocking", "OXXXX.OOO", board(game));
        // The computer is the second player, so its win shows in the opponent colour and scores on
        // the right.
        assertResult(game, R.string.second_player_win, App.opponentSignColour, 6, 7, 8);
        assertEquals("0", game.leftScoreView.getText().toString());
        assertEquals("1", game.rightScoreView.getText().toString());

        // The first back hides the round's menu and the second brings it back, so back toggles the
        // menu instead of leaving the game.
        game.onBackPressed();
        assertEquals(View.GONE, game.menuLayout.getVisibility());
        game.onBackPressed();
        assertEquals(View.VISIBLE, game.menuLayout.getVisibility());

        game.continueButton.performClick();
        // After continue the board holds a single O, so the computer has made the first move of
        // the next round.
        assertEquals("the computer opens the next round", "O", board(game).replace(".", ""));

        game.onBackPressed();
        // Start over clears the board and resets the score, unlike continue, which kept the 0 to
        // 1.
        game.startOverButton.performClick();
        assertEquals(".........", board(game));
        assertEquals("0", game.rightScoreView.getText().toString());

        game.onBackPressed();
        game.giveUpButton.performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void startOverDropsTheComputersQueuedMove() throws Exception {
        OnePlayerActivity game = open(main(), menu -> menu.onePlayerButton, OnePlayerActivity.class);
        // If a reply planned for the old game survived start over, the first tap of the new game
        // would not bring back the fresh-game answer at 0 alone.
        tap(game, 4, 1, 2);
        assertEquals("OXX.X.OO.", board(game));
        game.onBackPressed();
        game.startOverButton.performClick();
        tap(game, 4);
        assertEquals("the computer answers as in a new game", "O...X....", board(game));
    }

    @Test
    public void twoPlayersOnOneDevice() throws Exception {
        TwoPlayersActivity game = open(main(), menu -> menu.twoPlayersButton, TwoPlayersActivity.class);

        // X plays 0, 1 and 2 while O plays 3 and 4 in turn, so X completes the top row on its
        // third move.
        tap(game, 0, 3, 1, 4, 2);
        assertEquals("XXXOO....", board(game));
        assertResult(game, R.string.first_player_win, App.mySignColour, 0, 1, 2);
        assertEquals("1", game.leftScoreView.getText().toString());

        game.continueButton.performClick();
        // The second player opens this round: O plays 4, 2, 3, 8 and 7 and X plays 0, 6, 5 and 1.
        // The board fills with no line, so neither score moves.
        tap(game, 4, 0, 2, 6, 3, 5, 8, 1, 7);
        assertEquals("the second player opened", "XXOOOXXOO", board(game));
        assertResult(game, R.string.draw, ContextCompat.getColor(game, R.color.green));
        assertEquals("1", game.leftScoreView.getText().toString());
        assertEquals("0", game.rightScoreView.getText().toString());
    }

    @Test
    public void settingsAreSavedAndUsedByTheNextGame() throws Exception {
        MainActivity main = main();
        SettingsFragment settings = openSettings(main);
        // Defaults on a fresh install: music off, effects on, cross as the sign, board size 3.
        assertFalse(settings.musicSwitch.isChecked());
        assertTrue(settings.fxSwitch.isChecked());
        assertTrue(settings.yourSignView.isCross());
        assertEquals(3, settings.boardSizePicker.getValue());

        // Tapping a label toggles its switch, and the music starts and stops at once, while
        // settings is still open.
        settings.musicTextView.performClick();
        assertTrue(settings.musicSwitch.isChecked());
        assertTrue(app.getGameManager().backgroundMusic.isPlaying());
        settings.musicTextView.performClick();
        assertFalse(app.getGameManager().backgroundMusic.isPlaying());
        settings.fxTextView.performClick();
        assertFalse(settings.fxSwitch.isChecked());

        // Each label tap raises its picker by one, so five taps take both from 3 to 8; the large
        // board also brings the warning toast.
        for (int i = 0; i < 5; i++) {
            settings.boardSizeTextView.performClick();
            settings.winLengthTextView.performClick();
        }
        assertEquals(8, settings.boardSizePicker.getValue());
        assertEquals(8, settings.winLengthPicker.getValue());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_bigboard_warning)));
        // Lowering the size to 7 pulls the win length down from 8 to 7, so the win length never
        // exceeds the size.
        settings.boardSizePicker.decrement(false);
        assertEquals("the win length is capped at the size", 7, settings.winLengthPicker.getValue());
        settings.yourSignTextView.performClick();
        assertTrue(settings.yourSignView.isCircle());

        // The values are checked after leaving settings, so this covers their being stored and not
        // only shown.
        main.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsStore saved = app.getPreferences();
        assertEquals(7, saved.getBoardSize());
        assertEquals(7, saved.getWinLength());
        assertEquals(App.circleOrdinal, saved.getYourSign());
        assertFalse(saved.isFxEnabled());

        // The next one-player game uses the stored values: 7×7 gives 49 fields, the win length is
        // 7, and the player's first tap places a circle.
        OnePlayerActivity game = open(main, menu -> menu.onePlayerButton, OnePlayerActivity.class);
        assertEquals(49, game.boardView.fields.length);
        assertEquals(7, game.gameState.winLength);
        assertTrue(game.leftIcon.isCircle());
        tap(game, 0);
        assertTrue(game.boardView.getFieldAt(0).isCircle());
    }

    @Test
    public void soundsAndVibrationFollowTheSettings() throws Exception {
        SoundPlayer sounds = app.getGameManager();
        // Writes under the stored keys before the menu is built, so the menu starts with music on
        // and effects off.
        app.getPreferences().editor.putBoolean("MusicEnable", true).putBoolean("FXEnable", false).commit();
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(sounds, menu.get().musicController);
        assertTrue("music on the main menu", sounds.backgroundMusic.isPlaying());

        TwoPlayersActivity game = open(menu.get(), m -> m.twoPlayersButton, TwoPlayersActivity.class);
        // Pausing the menu activity stops the music even though the game screen is now open.
        menu.pause();
        assertFalse("paused with the menu", sounds.backgroundMusic.isPlaying());
        tap(game, 0);
        assertFalse(sounds.startGameSound.isPlaying() || sounds.patSound.isPlaying());
        // Effects are turned on mid-game through the preferences alone, and the next tap plays the
        // sound, so the setting is read at each move and not once at start.
        app.getPreferences().editor.putBoolean("FXEnable", true).commit();
        tap(game, 1);
        assertTrue(sounds.patSound.isPlaying());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        menu.resume();
        SettingsFragment settings = openSettings(menu.get());
        // Turning vibration off and then on again; turning it on makes the device vibrate at once.
        settings.vibrationTextView.performClick();
        assertFalse(app.getPreferences().isVibrationEnabled());
        assertFalse(shadowOf(vibrator).isVibrating());
        settings.vibrationTextView.performClick();
        assertTrue(app.getPreferences().isVibrationEnabled());
        assertTrue(shadowOf(vibrator).isVibrating());

        // the next launch, on a device that cannot vibrate
        shadowOf(vibrator).setHasVibrator(false);
        // Running onCreate again stands for a new launch, and on a device without a vibrator it
        // turns the stored vibration setting off.
        app.onCreate();
        assertFalse(app.getPreferences().isVibrationEnabled());
        settings = openSettings(main());
        assertFalse(settings.vibrationSwitch.isChecked());
        // On such a device the switch will not turn on; the tap only shows a toast.
        settings.vibrationTextView.performClick();
        assertEquals(app.getString(R.string.toast_novibrator), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.vibrationSwitch.isChecked());
        assertFalse(app.getPreferences().isVibrationEnabled());
    }

    /**
     * Idling after the click lets the dialog's handling, such as starting an activity or saving
     * the count, finish before the assertions.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptFromTheThirdLaunch() {
        main();
        // A fresh install shows no rating dialog.
        assertNull("not on the first launch", ShadowDialog.getLatestDialog());

        SettingsStore settings = app.getPreferences();
        // With a launch count of 3 the next main screen shows a dialog that cannot be cancelled.
        settings.editor.putInt("launchCount", 3).commit();
        MainActivity main = main();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button starts a view intent toward this package's store page.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evriria.tictactoebl", store.getDataString());

        // The dialog comes back on the next launch, and its neutral answer sets the count to 1,
        // which defers the prompt.
        main();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("later", 1, settings.getLaunchCount());

        settings.editor.putInt("launchCount", 5).commit();
        main();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the negative answer another launch with a high count shows no new dialog, so the
        // latest one is still the dialog just answered.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        main();
        assertSame("never again", dialog, ShadowDialog.getLatestDialog());
    }
}
