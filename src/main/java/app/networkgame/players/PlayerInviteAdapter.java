/*
 * Binds a list of players to rows, each with a name, a ranking and a play button. The button's
 * text and enabled state follow a fixed priority: the current user's own row, then any recorded
 * invitation, then the player's busy flag, then an active invite button. Pressing invite disables
 * the button and hands the player to the InviteListener together with a callback. A successful
 * result records INVITATION_SENT in the shared invitations map, so later rebinds of that player
 * keep showing the sent label.
 */
package app.networkgame.players;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evriria.tictactoe.networkgame.api.dto.Player;
import com.evriria.tictactoebl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerInviteAdapter extends RecyclerView.Adapter {
    public List<Player> players = new ArrayList<>();
    /**
     * Keyed by player id, and any state other than INVITATION_SENT is shown with the refused
     * label; this class itself only ever adds INVITATION_SENT, from a successful invite callback.
     */
    public ConcurrentHashMap<Long, InviteState> invitations = new ConcurrentHashMap<>();
    public InviteListener listener;
    /**
     * When this is null, equals in onBindViewHolder is false for every player, so no row is styled
     * as the current user.
     */
    public Long currentUserId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PlayerItemViewHolder holder = (PlayerItemViewHolder) viewHolder;

        Player player = players.get(position);
        boolean currentPlayer = player.getId().equals(currentUserId);

        holder.player = player;
        holder.usernameView.setText(player.getUsername());
        holder.rankingView.setText(String.format("%d", player.getRanking()));
        // The own row returns before any click listener is set, and its button stays disabled with
        // the "you" label.
        if (currentPlayer) {
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.context, R.color.playerItemCurrentPlayerBackground));
            holder.playButton.setEnabled(false);
            holder.playButton.setText(holder.context.getString(R.string.player_you));
            return;
        }

        // The background is reset on every other row because holders are recycled and may still
        // carry the highlighted colour of the current user's row.
        holder.container.setBackgroundColor(ContextCompat.getColor(holder.context, R.color.mainMenuTextBackground));

        // A recorded invitation takes precedence over the busy flag: the button stays disabled
        // with "sent" or "refused" even if the player is free.
        if (invitations.containsKey(player.getId())) {
            holder.playButton.setEnabled(false);
            holder.playButton.setText(holder.context.getString(
                    invitations.get(player.getId()) == InviteState.INVITATION_SENT ? R.string.player_sent :
                            R.string.player_refused
            ));
            return;
        }
        // Busy players get a disabled button with the busy label, and free players get the invite
        // label.
        boolean enabled = !player.isBusy();
        holder.playButton.setEnabled(enabled);

        holder.playButton.setText(
                !enabled ? holder.context.getString(R.string.player_busy) :
                        // скорее всего невозможно
                        invitations.containsKey(player.getId()) ?
                                holder.context.getString(invitations.get(player.getId()) == InviteState.INVITATION_SENT ? R.string.player_sent : R.string.player_refused) :
                                holder.context.getString(R.string.player_invite)
        );
        // Registered again on each bind that reaches this point, so a recycled holder reports the
        // player at its current position.
        holder.playButton.setOnClickListener(view -> holder.onInviteClicked(player, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_single_player, parent, false);
        // Each holder captures the listener in place when it is created, so assigning the listener
        // field later does not reach holders that already exist.
        return new PlayerItemViewHolder(itemView, listener);
    }

    public PlayerInviteAdapter(InviteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    public interface InviteListener {
        void onInvite(Player invitationTo, InviteResultCallback callback);
    }
    public interface InviteResultCallback {
        void onResult(boolean success);
    }

    public class PlayerItemViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public Player player;
        public TextView usernameView;
        public TextView rankingView;
        public TextView playButton;
        public Context context;
        public InviteListener listener;

        public PlayerItemViewHolder(View itemView, InviteListener clickListener) {
            super(itemView);
            container = itemView.findViewById(R.id.player_item_container);
            usernameView = itemView.findViewById(R.id.player_item_username);
            rankingView = itemView.findViewById(R.id.player_item_user_ranking);
            playButton = itemView.findViewById(R.id.player_item_play_text);
            context = itemView.getContext();
            listener = clickListener;
        }

        /**
         * The button is disabled before calling out, so a second tap cannot send another invite
         * while the result is pending; setInviteSent then decides whether it is re-enabled.
         */
        public void onInviteClicked(Player invitationTo, View view) {
            playButton.setEnabled(false);
            listener.onInvite(invitationTo, this::setInviteSent);
        }

        /**
         * On success the button stays disabled with the sent label, and the invitation is stored
         * under whichever player this holder is bound to when the callback runs; on failure the
         * button is re-enabled with the invite label and nothing is stored.
         */
        public final void setInviteSent(boolean ok) {
            playButton.setEnabled(!ok);
            playButton.setText(context.getString(ok ? R.string.player_sent : R.string.player_invite));

            if (ok) {
                invitations.put(player.getId(), InviteState.INVITATION_SENT);
            }
        }
    }

    public enum InviteState {
        INVITATION_SENT, INVITATION_REFUSED
    }
}
