// The start: runs the app's launcher activity in its host (Robolectric), with the game-server stand-in.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evriria.tictactoe.activities.MainActivity;
import com.evriria.tictactoebl.R;

import gameserver.GameServerStub;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: `mvn -q test -Dtest=StartMainMenu -Dsurefire.failIfNoSpecifiedTests=false` starts
 * MainActivity with its App, prints the main menu's visible texts and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainMenu {

    @Test
    public void start() throws Exception {
        GameServerStub server = new GameServerStub();
        System.setProperty("tictactoe.server", server.start(0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = null;
        for (int i = 0; i < 100 && (menu == null || !menu.findViewById(R.id.networkTextView).isShown()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            menu = activity.findViewById(R.id.onePlayerTextView) == null ? null : activity.findViewById(R.id.mainmenu_view_container);
        }
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Main menu:" + texts);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-menu.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        server.shutdown();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
