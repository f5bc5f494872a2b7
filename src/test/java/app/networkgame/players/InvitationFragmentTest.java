/*
 * Robolectric tests of the room screen, run against a GameServerStub that each test starts
 * in-process. Before every test bob and cid register and join over HTTP, then the app's own user
 * opens the room, so the list starts with three rows. Other players act only through Net's HTTP
 * posts. Each check waits with Net.await, which runs the main looper while the app's io threads
 * get their answers. The tests cover the row states, leaving and rejoining, sending, refusing and
 * accepting invitations, an invitation that arrives during an accept, and the toasts of failed
 * calls.
 */
package app.networkgame.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.networkgame.Net;
import app.networkgame.ui.NetworkGameFragment;
import app.ui.register.RegisterFragment;

import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;
import com.google.gson.JsonElement;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvitationFragmentTest {
    /**
     * User ids of two players who join before the activity opens, so the room already holds them
     * when it loads.
     */
    long bob, cid;
    ActivityController<NetworkGameActivity> controller;
    InvitationFragment room;

    @Before
    public void openRoom() throws Exception {
        Net.start();
        bob = Net.player("bob");
        cid = Net.player("cid");
        controller = Net.openRoom();
        room = (InvitationFragment) Net.shown(controller.get());
        // Three rows: bob, cid and the app's own user.
        Net.await(() -> room.invitationAdapter.getItemCount() == 3);
    }

    @After
    public void stop() throws Exception {
        // Clearing the server property and shutting down here keeps the next test from reaching
        // this test's server.
        Net.stop();
    }

    /** Whether the room holds the user, as a player joining it sees. */
    boolean inRoom(long id) throws Exception {
        // The join answer carries the room's players, and cid is already a member, so this reads
        // the membership as the server sees it.
        for (JsonElement player : Net.post("room/join", "{\"userId\":" + cid + "}").getAsJsonArray("players")) {
            if (player.getAsJsonObject().get("id").getAsLong() == id) return true;
        }
        return false;
    }

    String text(long id) {
        return Net.playButton(room, id).getText().toString();
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Picks the invitation in the dialog's row. */
    void pick(int row) {
        // Net.row lays the list out first, because a RecyclerView that has not been laid out has
        // no row views to click.
        RecyclerView list = room.invitationDialog.findViewById(R.id.dialog_recyclerview);
        Net.row(list, row).findViewById(R.id.invitation_dialog_play).performClick();
    }

    @Test
    public void listsTheRoomFollowsItAndLeavesIt() throws Exception {
        assertEquals("You", text(Net.me));
        assertFalse(Net.playButton(room, Net.me).isEnabled());
        assertEquals("Invite", text(bob));
        assertTrue(Net.playButton(room, bob).isEnabled());
        // The placeholder for an empty room stays hidden while other players are listed.
        assertEquals(View.GONE, room.binding.playerListNoPlayers.getVisibility());

        // Dan joins after the room has loaded; once he accepts bob's invitation, both rows turn to
        // Busy and cannot be invited.
        long dan = Net.player("dan");
        Net.invitation("invite", bob, dan);
        Net.invitation("accept", dan, bob);
        Net.await(() -> text(dan).equals("Busy") && text(bob).equals("Busy"));
        assertFalse(Net.playButton(room, dan).isEnabled());

        // Pausing takes the user out of the room and resuming puts it back; destroying also ends
        // the subscription to its invitations.
        controller.pause();
        Net.await(() -> !inRoom(Net.me));
        controller.resume();
        Net.await(() -> inRoom(Net.me));
        controller.pause().destroy();
        Net.await(() -> !Net.subscribed("/invitations/" + Net.me));

        // a user the server no longer knows registers again
        ((App) RuntimeEnvironment.getApplication()).getPreferences().editor
                .putString("networkUserId", UUID.randomUUID().toString()).commit();
        // The fresh uuid is one the server never registered, so the new activity ends on the
        // register screen with this toast.
        NetworkGameActivity activity = Robolectric.buildActivity(NetworkGameActivity.class).setup().get();
        Net.await(() -> Net.shown(activity) instanceof RegisterFragment);
        assertEquals("Your user was removed, please register again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsRefusesAndAcceptsInvitations() throws Exception {
        Net.playButton(room, bob).performClick();
        // The row shows Sent, and the next line checks that it is disabled, once the server holds
        // the invitation.
        Net.await(() -> text(bob).equals("Sent") && Net.pending(Net.me, bob));
        assertFalse(Net.playButton(room, bob).isEnabled());
        // Bob's refusal turns the row to Refused and opens a dialog that names him with the value
        // in brackets.
        Net.invitation("refuse", bob, Net.me);
        Net.await(() -> text(bob).equals("Refused"));
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("bob (1000) refused your invitation", text(refusal, android.R.id.message));
        refusal.dismiss();

        Net.invitation("invite", bob, Net.me);
        Net.invitation("invite", cid, Net.me);
        // playerAdapter counts the dialog's invitations; two arrive, so its title reads
        // Invitations (2).
        Net.await(() -> room.playerAdapter.getItemCount() == 2);
        AlertDialog dialog = room.invitationDialog;
        assertEquals("Invitations (2)", text(dialog, androidx.appcompat.R.id.alertTitle));
        // The dialog cannot be cancelled, so it closes only through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        RecyclerView list = dialog.findViewById(R.id.dialog_recyclerview);
        // Row 1 holds cid, who invited second.
        assertEquals("cid (1000)", ((TextView) Net.row(list, 1).findViewById(R.id.invitation_dialog_username)).getText().toString());
        // The negative button refuses every listed invitation, so afterwards the server holds
        // neither of them.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Net.await(() -> !Net.pending(bob, Net.me) && !Net.pending(cid, Net.me));

        Net.invitation("invite", bob, Net.me);
        Net.await(() -> room.playerAdapter.getItemCount() == 1);
        // Accepting bob's invitation opens the game screen; as the invited side the app does not
        // move first, and bob becomes the invited player.
        pick(0);
        Net.await(() -> Net.shown(controller.get()) instanceof NetworkGameFragment);
        assertFalse(room.viewModel.getPendingInvitation().myTurn);
        assertEquals(bob, (long) room.viewModel.getInvitedPlayer().getId());
    }

    @Test
    public void anInvitationDuringAnAcceptWaitsForTheRoom() throws Exception {
        Net.invitation("invite", bob, Net.me);
        Net.invitation("invite", cid, Net.me);
        Net.await(() -> room.playerAdapter.getItemCount() == 2);
        // the accept request waits until dan's invitation has come
        TestScheduler io = new TestScheduler();
        // While this handler is set, every io scheduler the app asks for is the TestScheduler, so
        // the accept request is queued and runs only at triggerActions. Resetting in finally gives
        // later steps the real io scheduler back.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            pick(0);
            // Net.player runs first, so dan joins the room before his invitation is posted; Net's
            // own HTTP calls do not use Rx and are not held back.
            Net.invitation("invite", Net.player("dan"), Net.me);
            Net.await(() -> room.viewModel.getRoomPlayers().size() == 2);
            io.triggerActions();
        } finally {
            RxJavaPlugins.reset();
        }
        Net.await(() -> Net.shown(controller.get()) instanceof NetworkGameFragment);
        // The extra invitation neither breaks the accept nor closes the screen.
        assertFalse(controller.get().isFinishing());

        controller.get().getSupportFragmentManager().popBackStack();
        // Back in the room, the dialog returns with the two invitations left after the accept.
        Net.await(() -> Net.shown(controller.get()) == room && room.invitationDialog != null);
        assertEquals("Invitations (2)", text(room.invitationDialog, androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void invitationErrorPaths() throws Exception {
        Net.invitation("invite", bob, Net.me);
        Net.await(() -> room.invitationDialog != null);
        // Bob leaves before the app accepts, so the server has dropped his invitation and the
        // accept gets the expired toast.
        Net.post("room/leave", "{\"userId\":" + bob + "}");
        pick(0);
        Net.await(() -> "The invitation has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        long dan = Net.player("dan");
        // Bob rejoins and invites both; cid accepts first, so bob is already in a game when the
        // app picks his invitation.
        Net.post("room/join", "{\"userId\":" + bob + "}");
        Net.invitation("invite", bob, Net.me);
        Net.invitation("invite", bob, cid);
        Net.invitation("accept", cid, bob);
        Net.await(() -> room.invitationDialog != null);
        pick(0);
        Net.await(() -> "The player is already in a game".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Dan's row must be enabled before the shutdown, so that the later click sends a real
        // invite.
        Net.await(() -> Net.playButton(room, dan).isEnabled());
        // the server goes away: the connection error closes the screen, a failed invite can be sent again
        Net.server.shutdown();
        Net.await(() -> controller.get().isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // Resetting clears the earlier toast, so the await below sees only the one from the failed
        // invite.
        ShadowToast.reset();
        Net.playButton(room, dan).performClick();
        Net.await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The failed invite leaves the row enabled and reading Invite, so it can be sent again.
        assertTrue(Net.playButton(room, dan).isEnabled());
        assertEquals("Invite", text(dan));
    }
}
