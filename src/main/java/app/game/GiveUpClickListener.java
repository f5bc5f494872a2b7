/*
 * Calls the activity's onGiveUp, then plays the laugh sound from its sound player.
 */
package app.game;

import android.view.View;

public class GiveUpClickListener implements View.OnClickListener {
    public final BaseGameActivity activity;

    public GiveUpClickListener(BaseGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onGiveUp();
        this.activity.messenger.playEffect(this.activity.messenger.laughSound);
    }
}
