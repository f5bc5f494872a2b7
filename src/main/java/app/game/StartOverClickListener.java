/*
 * Hides the game menu before handing control to the activity's onStartOver.
 */
package app.game;

import android.view.View;

public class StartOverClickListener implements View.OnClickListener{
    public final BaseGameActivity activity;

    public StartOverClickListener(BaseGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.menuLayout.setVisibility(View.GONE);
        this.activity.onStartOver();
    }
}
