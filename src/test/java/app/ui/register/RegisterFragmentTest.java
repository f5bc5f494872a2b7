/*
 * Tests the registration screen, which the activity shows when no user id is saved. The first test
 * uses the in-process game server. It checks the length rule and the input filter, and that a
 * valid name registers, saves the id and opens the room with that user. The second points the app
 * at a MockWebServer with queued answers. It checks the toast for each failure, that the spinner
 * hides again and that no id is saved.
 */
package app.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import app.networkgame.Net;
import app.networkgame.players.InvitationFragment;

import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoe.utils.App;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    NetworkGameActivity activity;

    @After
    public void stop() throws Exception {
        Net.stop();
    }

    RegisterFragment open() throws Exception {
        activity = Robolectric.buildActivity(NetworkGameActivity.class).setup().get();
        // The fragment's view must exist before its binding is used.
        Net.await(() -> Net.shown(activity) instanceof RegisterFragment && Net.shown(activity).getView() != null);
        return (RegisterFragment) Net.shown(activity);
    }

    static String savedId() {
        return ((App) RuntimeEnvironment.getApplication()).getPreferences().preferences.getString("networkUserId", null);
    }

    @Test
    public void registersAValidNameAndOpensTheRoom() throws Exception {
        Net.start();
        RegisterFragment register = open();
        EditText input = register.binding.usernameInput;
        register.binding.registerProceedButton.performClick();
        input.setText("al");
        // The length error shows as soon as the text changes.
        assertEquals("At least 3 characters", register.binding.registerTextInputLayout.getError().toString());
        register.binding.registerProceedButton.performClick();
        // A name that is too short is not sent, so the spinner never shows.
        assertEquals(View.GONE, register.binding.registerProgress.getVisibility()); // nothing sent

        input.setText("");
        // Typed one character at a time so the filter acts on each key: spaces are dropped and the
        // 17 letters are cut to 15.
        for (char c : "ali ce in wonderland".toCharArray()) input.append(String.valueOf(c));
        assertEquals("aliceinwonderla", input.getText().toString());
        assertNull(register.binding.registerTextInputLayout.getError());
        register.binding.registerProceedButton.performClick();
        Net.await(() -> Net.shown(activity) instanceof InvitationFragment
                && ((InvitationFragment) Net.shown(activity)).invitationAdapter.getItemCount() == 1);
        // The new room lists only the registered user.
        assertEquals("aliceinwonderla", ((InvitationFragment) Net.shown(activity)).invitationAdapter.players.get(0).getUsername());
        assertNotNull(savedId());
    }

    static MockResponse error(int status, int code) {
        // errorCode is read as an ApiErrorCode ordinal; codes 0 and 2 have texts of their own,
        // while 99 shows its number.
        return new MockResponse().setResponseCode(status).setBody("{\"errorCode\":" + code + "}");
    }

    @Test
    public void errorsGiveTheirTextsAndSaveNoId() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.enqueue(error(409, 0));
        server.enqueue(error(400, 2));
        server.enqueue(error(400, 99));
        // A 500 with no body yields no error code, so only the plain text is shown.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        Net.use(server.url("/").toString());
        RegisterFragment register = open();
        register.binding.usernameInput.setText("alice");
        for (String text : new String[]{"This name is already taken", "This name is not allowed",
                "Unknown error (code 99)", "Unknown error", "Cannot reach the server"}) {
            // Shutting the server down before the last click makes that click a connection
            // failure.
            if (text.startsWith("Cannot")) server.shutdown();
            register.binding.registerProceedButton.performClick();
            Net.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, register.binding.registerProgress.getVisibility());
        }
        // None of the failed attempts saved an id.
        assertNull(savedId());
    }
}
