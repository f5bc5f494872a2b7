package app.networkgame.players;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.PlayerListFragmentBinding;
import app.fragments.BaseFragment;
import app.viewmodel.GameViewModel;
import app.networkgame.ui.NetworkGameFragment;
import app.ui.register.RegisterFragment;

import com.evriria.tictactoe.networkgame.api.dto.ApiErrorCode;
import com.evriria.tictactoe.networkgame.api.dto.Player;
import com.evriria.tictactoe.networkgame.api.message.InvitationMessage;
import com.evriria.tictactoe.networkgame.api.response.ErrorResponse;
import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoebl.R;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.HttpException;

/**
 * Player screen of the network game: lists the room players, sends invitations, shows the pending
 * invitations in a dialog and moves to the game once one side accepts.
 */
public class InvitationFragment extends BaseFragment {

    public GameViewModel viewModel;
    public PlayerListAdapter playerAdapter;
    public PlayerInviteAdapter invitationAdapter;
    public PlayerListFragmentBinding binding;

    public AlertDialog invitationDialog;

    /**
     * Set by startGame just before leaving for the game screen, so the teardown callbacks keep the
     * connection and the room open for the game.
     */
    public boolean joinedGame;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are created once here and outlive the view, so the invitation dialog can be
        // rebuilt with the same player list.
        invitationAdapter = new PlayerInviteAdapter(this::respondToInvitation);
        playerAdapter = new PlayerListAdapter(this::kickPlayer);
        viewModel = ViewModelProviders.of(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(GameViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlayerListFragmentBinding.inflate(inflater, container, false);
        RecyclerView playerList = binding.playerList;
        // vertical divider between the players
        playerList.addItemDecoration(new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));
        playerList.setAdapter(invitationAdapter);
        // Room and invitation streams are observed only after the connection completes, so no
        // message is read from a closed socket.
        resources.add(viewModel.connect()
                .subscribe(this::observeInvitations,
                        this::handleError));
        // Error events of the connection are mapped to their exception and handled like any other
        // error.
        resources.add(viewModel.observeErrors()
                .map(ValueExtractor.INSTANCE)
                .subscribe(this::handleError,
                        Throwable::printStackTrace));

        // show the invitation dialog again for the players already in the room set
        if (!viewModel.getRoomPlayers().isEmpty()) {
            List<Player> players = new ArrayList<>(viewModel.getRoomPlayers());
            showInvitationDialog(players.size());
            playerAdapter.players = players;
            playerAdapter.notifyDataSetChanged();
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so coming back from a game leaves the room again when the screen
        // is next left.
        joinedGame = false;
        setLoading(true);
        resources.add(viewModel.fetchRoomPlayers().subscribe(players -> {
            updatePlayers(players);
            setLoading(false);
        }, this::handleError));
    }

    @Override
    @SuppressLint("CheckResult")
    public void onPause() {
        super.onPause();
        // if I am not joining a game, disconnect from the viewmodel room
        if (!joinedGame) {
            viewModel.leaveRoom().subscribe(() -> {}, Throwable::printStackTrace);
        }
    }

    public final void observeInvitations() {
        resources.addAll(viewModel.observeRoom().subscribe(this::updatePlayers,
                this::handleError),
                viewModel.observeInvitations().subscribe(this::handleInvitationMessage,
                        this::handleError));
    }

    public final void handleError(Throwable e) {
        // a web socket specific error occurred
        if (e instanceof GameViewModel.StompConnectionException) {
            GameViewModel.StompConnectionException socketException = (GameViewModel.StompConnectionException) e;
            // the status is checked by its position in the status enum
            int status = socketException.status.getType().ordinal();
            if (status == 1) {
                showToast(getString(R.string.connection_closed));
            } else if (status == 2) {
                showToast(getString(R.string.connection_error));
                finishActivity();
            } else if (status == 3) {
                showToast(getString(R.string.connection_lost));
            }
        } else if (e instanceof HttpException) {
            // http error occurred
            HttpException httpException = (HttpException) e;
            ErrorResponse response = ErrorResponse.from(httpException);
            String errorText;
            if (response == null) {
                errorText = getString(R.string.room_join_error);
                showToast(errorText);
                finishActivity();
            } else {
                // Display a small toast with the error explanation
                int errorCode = response.getErrorCode();
                ApiErrorCode apiError = ApiErrorCode.fromCode(errorCode);
                if (apiError == null) {
                    errorText = getString(R.string.unknown_error_and_code, errorCode);
                    showToast(errorText);
                    finishActivity();
                } else {
                    switch (apiError) {
                        case USER_NOT_EXISTS:
                            showToast(getString(R.string.user_removed_error));
                            viewModel.disconnect();
                            ((NetworkGameActivity) getActivity()).showFragmentWithoutBackStack(new RegisterFragment());
                            break;
                        default:
                            errorText = getString(R.string.unknown_error_and_code, errorCode);
                            showToast(errorText);
                            finishActivity();
                            break;
                    }
                }
            }
        } else {
            showToast(getString(R.string.general_error));
            finishActivity();
        }
        // Every branch ends here, so the loading overlay is always hidden, even after
        // finishActivity.
        e.printStackTrace();
        setLoading(false);
    }

    /**
     * Show a toast with the invitation error.
     *
     * @param e the invitation error
     */
    public final void handleInvitationError(Throwable e) {
        String errorText;
        e.printStackTrace();
        setLoading(false);

        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ErrorResponse error = ErrorResponse.from(httpException);
            if (error == null) {
                errorText = getString(R.string.general_error);
            } else {
                int errorCode = error.getErrorCode();
                ApiErrorCode apiError = ApiErrorCode.fromCode(errorCode);
                // An unknown code shows its toast and returns early, so the shared toast at the
                // end is skipped.
                if (apiError == null) {
                    errorText = getString(R.string.unknown_error_and_code, errorCode);
                    showToast(errorText);
                    return;
                }
                switch (apiError) {
                    case INVITATION_EXPIRED:
                        // Expired and busy invitations use a long toast and return without the
                        // shared short toast.
                        Toast.makeText(getContext(), getString(R.string.invitation_expired), Toast.LENGTH_LONG).show();
                        return;
                    case PLAYER_BUSY:
                        Toast.makeText(getContext(), getString(R.string.invitation_host_busy), Toast.LENGTH_LONG).show();
                        return;
                    default:
                        errorText = getString(R.string.unknown_error_and_code, errorCode);
                        break;
                }
            }
        } else {
            errorText = getString(R.string.general_error);
        }
        showToast(errorText);
    }

    /**
     * Show a dialog with a recycler view that will show the invitations.
     * The dialog adapter is reused.
     */
    public final void showInvitationDialog(int animals) {
        @SuppressLint("InflateParams") View dialogView = LayoutInflater
                .from(requireContext())
                .inflate(R.layout.dialog_recyclerview_body, null);
        RecyclerView recycler = dialogView.findViewById(R.id.dialog_recyclerview);
        recycler.setAdapter(playerAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // dialog body view
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.invitation_dialog_title, animals));
        // refuse button: refuses every pending invitation
        // The adapter list and the shared room set are both emptied, so a later invitation opens a
        // fresh dialog. Refusals are sent to all players at once and failures are only logged.
        builder.setNegativeButton(R.string.invitation_dialog_button_refuse, (dialogInterface, k) -> {
            playerAdapter.players.clear();
            Set<Player> players = viewModel.getRoomPlayers();
            List observers = new ArrayList<>(players.size());
            for (Player player : players) {
                observers.add(viewModel.refuseInvitation(player));
            }
            // Cleared only after every refusal has been created, because the loop reads this set.
            players.clear();
            Completable.merge(observers)
                    .subscribe(() -> {
                    }, Throwable::printStackTrace);
        });
        // not cancelable
        builder.setCancelable(false);
        invitationDialog = builder.create();
        invitationDialog.show();
    }

    /**
     * Replaces the whole list on each room update. The current user id lets the adapter treat the
     * local player differently.
     */
    public final void updatePlayers(List<Player> players) {
        Long currentUserId = viewModel.getCurrentPlayer().getId();
        // update the player list for the invites adapter
        invitationAdapter.players.clear();
        invitationAdapter.players.addAll(players);
        invitationAdapter.currentUserId = currentUserId;
        invitationAdapter.notifyDataSetChanged();
        // hide the text about no players if there are some
        binding.playerListNoPlayers.setVisibility(players.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void handleInvitationMessage(InvitationMessage t) {
        switch (t.getType()) {
            case INVITE:
                Player p = t.getFromPlayer();
                Set<Player> p2 = viewModel.getRoomPlayers();
                p2.add(p);
                // When this is the first invitation, a new dialog is shown. Later ones only
                // retitle the open dialog, if any; after an accept or a game it shows again, as the
                // set already held players.
                if (p2.size() > 1) {
                    if (invitationDialog != null) {
                        invitationDialog.setTitle(getString(R.string.invitation_dialog_title, p2.size()));
                    }
                } else {
                    showInvitationDialog(p2.size());
                }
                playerAdapter.addPlayer(p);
                break;
            case REFUSE:
                Player player = t.getFromPlayer();
                // The invite state is kept by player id, so the row shows the refusal until
                // startGame removes the entry.
                invitationAdapter.invitations.put(player.getId(), PlayerInviteAdapter.InviteState.INVITATION_REFUSED);
                invitationAdapter.notifyDataSetChanged();
                String refusalDialogText = getString(R.string.refusal_dialog_message, player.getUsername(), player.getRanking());
                AlertDialog.Builder refusalDialog = new AlertDialog.Builder(getContext());
                refusalDialog.setTitle(R.string.refusal_dialog_title);
                refusalDialog.setMessage(refusalDialogText);
                // button that only closes the dialog
                refusalDialog.setPositiveButton(R.string.refusal_dialog_button, (dialogInterface, k) -> {
                });
                refusalDialog.show();
                break;
            case ACCEPT:
                // Accepted by the other side; this player joins as host.
                startGame(t.getFromPlayer(), t.getGameId(), true);
                break;
        }
    }

    /**
     * Despite the name, this accepts the given player's invitation. The player leaves the pending
     * set and the dialog closes while the request runs.
     */
    public final void kickPlayer(Player player) {
        Set<Player> roomPlayers = viewModel.getRoomPlayers();
        roomPlayers.remove(player);
        // Remove user from the invitation dialog's player list
        playerAdapter.players.remove(player);
        playerAdapter.notifyDataSetChanged();
        // Remove the invitation dialog if one is created
        if (invitationDialog != null) {
            invitationDialog.dismiss();
            invitationDialog = null;
        }
        setLoading(true);
        resources.add(viewModel.acceptInvitation(player)
                .doOnEvent((r, e) -> {
                    // Runs on both success and failure. When other invitations are still pending,
                    // their dialog is shown again with the remaining count.
                    if (!roomPlayers.isEmpty()) showInvitationDialog(roomPlayers.size());
                })
                .subscribe(r -> startGame(player, r.getGameId(), false),
                        this::handleInvitationError));
    }

    public final void respondToInvitation(Player player, PlayerInviteAdapter.InviteResultCallback resultCallback) {
        resources.add(viewModel.sendInvitation(player)
                .subscribe(() -> /*action*/resultCallback.onResult(true),
                        /*error*/t -> {
                            resultCallback.onResult(false);
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                            t.printStackTrace();
                        }));
    }

    public final void startGame(Player opponent, String gameId, boolean asHost) {
        // Saves the opponent, game id and role in the view model for the game screen before the
        // switch.
        viewModel.setPendingInvitation(opponent, gameId, asHost);
        // Must be set before the fragment switch, because onPause and onDestroyView run as this screen leaves and
        // check it.
        joinedGame = true;
        if (invitationDialog != null) {
            invitationDialog.dismiss();
            invitationDialog = null;
        }
        // Drops this opponent's invite state, so the row is not shown as refused or pending when
        // the user comes back.
        invitationAdapter.invitations.remove(opponent.getId());
        ((NetworkGameActivity) requireActivity()).showFragment(new NetworkGameFragment(), true);
    }

    /**
     * Finish the activity if I have one
     */
    public final void finishActivity() {
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    public final void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public final void setLoading(boolean loading) {
        binding.playerListProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // If no game is being joined, the connection is closed here in addition to leaving the
        // room in onPause.
        super.onDestroyView();
        // close the connection if I'm not going to join a game
        if (!joinedGame) viewModel.disconnect();
    }


}
