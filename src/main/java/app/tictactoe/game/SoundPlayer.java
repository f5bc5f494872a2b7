/*
 * Holds the game's MediaPlayer instances, each created from a raw resource when the SoundPlayer is
 * built, with the background music set to loop. Effects go through playEffect, which plays only
 * when the FXEnable preference is on (default true) and the player is idle, and always from the
 * start. startPlayer restarts an idle player without checking the preference.
 */
package app.tictactoe.game;

import android.content.Context;
import android.media.MediaPlayer;

import com.evriria.tictactoebl.R;

public class SoundPlayer {
    public MediaPlayer backgroundMusic;
    public MediaPlayer startGameSound;

    public MediaPlayer gongSound;
    public MediaPlayer laughSound;

    public MediaPlayer bothSound;
    public MediaPlayer patSound;

    public SettingsStore settings;

    /**
     * A playing pat sound is paused first, because playEffect skips a player that is still
     * playing; the effect then restarts from the beginning.
     */
    public void playPatSound() {
        if (patSound.isPlaying()) {pausePlayer(patSound);}
        playEffect(patSound);
    }

    public SoundPlayer(Context context, SettingsStore settings) {

        this.backgroundMusic = MediaPlayer.create(context, R.raw.background_music);
        this.backgroundMusic.setLooping(true);
        this.startGameSound = MediaPlayer.create(context,R.raw.start_game_effect);
        this.gongSound = MediaPlayer.create(context,R.raw.gong);
        this.laughSound = MediaPlayer.create(context, R.raw.laugh);
        MediaPlayer.create(context, R.raw.nooooo);
        this.bothSound = MediaPlayer.create(context, R.raw.both);
        this.patSound = MediaPlayer.create(context, R.raw.pat_sound);
        this.settings = settings;
    }


    public final void pausePlayer(MediaPlayer player){
        player.pause();

    }
    public final void startPlayer(MediaPlayer player){
        if(!player.isPlaying()) {
            player.seekTo(0);
            player.start();
        }
    }

    public void pauseMusic() {
        backgroundMusic.pause();
    }

    public final void playEffect(MediaPlayer player) {
        if(settings.preferences.getBoolean("FXEnable",true) && !player.isPlaying()) {
            player.seekTo(0);
            player.start();
        }
    }
}
