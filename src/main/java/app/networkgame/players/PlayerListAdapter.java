/*
 * Shows players as rows of name and ranking, each with a play control, and forwards a click on a
 * row's play control to the PlayerClickListener given at construction. Players are appended one at
 * a time through addPlayer, which skips any player already in the list and otherwise redraws the
 * whole list.
 */
package app.networkgame.players;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.InvitationDialogRowBinding;

import com.evriria.tictactoe.networkgame.api.dto.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends RecyclerView.Adapter {
    public List<Player> players = new ArrayList<>();
    public PlayerClickListener listener;

    public void addPlayer(Player player) {
        // Duplicates are found with List.contains, that is with Player.equals; a duplicate returns
        // without notifying, so nothing is redrawn.
        if (players.contains(player)) return;
        players.add(player);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PlayerViewHolder) holder).bind(players.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InvitationDialogRowBinding itemViewBinding = InvitationDialogRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The holder keeps the listener in place at creation time, not any later value of the
        // field.
        return new PlayerViewHolder(itemViewBinding, listener);
    }

    public PlayerListAdapter(PlayerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    public interface PlayerClickListener {
        void onPlayerClick(Player player);
    }

    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public InvitationDialogRowBinding binding;
        public PlayerClickListener listener;


        public PlayerViewHolder(InvitationDialogRowBinding binding, PlayerClickListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        /**
         * Shows the name with the ranking in brackets, for example "bob (120)"; clicks on
         * the play text report this row's player.
         */
        public void bind(Player player) {
            String text = String.format("%s (%d)", player.getUsername(), player.getRanking());
            binding.invitationDialogUsername.setText(text);

            // Replaced on every bind, so a recycled row reports the player it currently shows.
            binding.invitationDialogPlay.setOnClickListener(v -> listener.onPlayerClick(player));
        }
    }
}
