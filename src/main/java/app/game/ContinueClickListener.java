/*
 * Hides the game menu, then lets the activity resume through onContinue.
 */
package app.game;

import android.view.View;

public class ContinueClickListener implements View.OnClickListener {
    public final BaseGameActivity activity;

    public ContinueClickListener(BaseGameActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        this.activity.menuLayout.setVisibility(View.GONE);
        this.activity.onContinue();
    }
}
