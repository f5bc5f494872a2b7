/*
 * Runs the online tic-tac-toe board. A tap on an empty field during this player's turn sends
 * SET_POSITION through the activity-scoped GameViewModel, and server messages from
 * observeGameMessages place the opponent's marks, end the game or abort it. The turn flag lives in
 * the view model's pending invitation, so local taps and server moves toggle the same state. The
 * left side always shows the local player's sign, ranking and turn arrow, and the right side shows
 * the opponent's. Lifecycle callbacks report PAUSED, COME and LEFT to the server, and a spinner
 * with an eight second timeout covers the wait for the first server message.
 */
package app.networkgame.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.databinding2.BoardLayoutBinding;
import app.fragments.BaseFragment;
import app.tictactoe.game.SoundPlayer;
import app.viewmodel.GameViewModel;

import com.evriria.tictactoe.networkgame.api.message.GameMessageServer;
import com.evriria.tictactoe.networkgame.api.message.GameMessageUser;
import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoe.views.FieldView;
import com.evriria.tictactoebl.R;

public class NetworkGameFragment extends BaseFragment {
    public BoardLayoutBinding binding;
    public SoundPlayer controller;
    public GameViewModel viewModel;
    public int myMark;
    public int opponentMark;

    @Override
    public void onPause() {
        super.onPause();
        sendMessage(GameMessageUser.Type.PAUSED);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendMessage(GameMessageUser.Type.COME);
    }

    /**
     * LEFT is sent on destroy, and the back-press listener is removed so the activity stops
     * calling into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sendMessage(GameMessageUser.Type.LEFT);
        clearActivityListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so this fragment shares its players, pending invitation and
        // message stream with anything else that reads GameViewModel from the same activity.
        viewModel = ViewModelProviders.of(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(GameViewModel.class);
        binding = BoardLayoutBinding.inflate(inflater, container, false);
        // The spinner stays up until the first PLAYERS_READY, SET_POSITION or GAME_END message, or
        // the 8 second timeout.
        setLoadingVisible(true);

        ((NetworkGameActivity) requireActivity()).setBackPressListener(new PanelToggleListener(this));

// не делаем эти элементы кликабельными
        binding.resultText.setClickable(false);
        binding.leftScoreView.setClickable(false);
        binding.rightScoreView.setClickable(false);

        binding.leftScoreView.setText(formatRanking(viewModel.getCurrentPlayer().getRanking()));
        binding.rightScoreView.setText(formatRanking(viewModel.getInvitedPlayer().getRanking()));
        binding.boardGridview.layoutBoard(requireActivity().getWindowManager().getDefaultDisplay(), 3);
        binding.boardGridview.setOnItemClickListener((parent, view, position, id) -> {
            // клик отрабатывается только если поле пустое и сейчас наш ход
            if (!((FieldView) view).isBlank() || !viewModel.getPendingInvitation().myTurn) return;
            // блокируем поле до хода противника. при ошибке блокировка снимается.
            viewModel.getPendingInvitation().myTurn = false;
            // The local mark is drawn only after the server accepts the move, and the arrow then
            // points right to the opponent; on error myTurn is set back to true so the player can
            // tap again.
            resources.add(viewModel.sendGameMessage(GameMessageUser.Type.SET_POSITION, position)
                    .subscribe(
                            () -> {
                                binding.boardGridview.getFieldAt(position).setMark(myMark, App.mySignColour);
                                setArrow(false);
                                controller.playPatSound();
                            },
                            error -> {
                                viewModel.getPendingInvitation().myTurn = true;
                                error.printStackTrace();
                                showToast(getString(R.string.general_error));
                            }));
        });
        binding.menuStartover.setVisibility(View.GONE);

        binding.menuContinue.setOnClickListener(v -> binding.menuScreen.setVisibility(View.GONE));
        // Giving up pops this fragment off the back stack, which removes it and so leads to
        // onDestroy sending LEFT.
        binding.menuGiveup.setOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());

        controller = App.fromFragment(this).getGameManager();
        int preference = App.fromFragment(this).getPreferences().getYourSign();
        // Any preference other than the cross ordinal gives this player circles.
        if (preference == App.crossOrdinal) {
            myMark = App.crossOrdinal;
            opponentMark = App.circleOrdinal;
            binding.gameLeftIcon.setCross(App.mySignColour);
            binding.gameRightIcon.setCircle(App.opponentSignColour);
        } else {
            myMark = App.circleOrdinal;
            opponentMark = App.crossOrdinal;
            binding.gameLeftIcon.setCircle(App.mySignColour);
            binding.gameRightIcon.setCross(App.opponentSignColour);
        }

        // The arrow starts on the left, the local side, unless the opponent moves first.
        setArrow(!viewModel.getPendingInvitation().opponentStarts);

        // An error on the message stream is treated as fatal: handleCriticalError shows a toast
        // and leaves the screen.
        resources.add(viewModel.observeGameMessages()
                .subscribe(this::handleServerMessage, this::handleCriticalError));

        // The posted callback is never cancelled; onStartTimeout itself returns early once the
        // spinner is hidden or the fragment is detached.
        new Handler().postDelayed(this::onStartTimeout, 8000);

        return binding.getRoot();
    }

    /**
     * Does nothing if a server message has already hidden the spinner.
     * Nor does it once the fragment has left its activity.
     */
    public final void onStartTimeout() {
        if (!isAdded()) return;
        if (binding.progressBar.getVisibility() == View.GONE) return;
        binding.progressBar.setVisibility(View.GONE);
        showToast(getString(R.string.game_start_error));
    }


    public final void handleServerMessage(GameMessageServer serverMessage) {
        // PLAYERS_READY, SET_POSITION and GAME_END each hide the spinner, which is what stops
        // onStartTimeout from reporting a start error. Message types without a case are ignored.
        switch (serverMessage.getType()) {
            case PLAYERS_READY:
                setLoadingVisible(false);
                controller.playEffect(controller.startGameSound);
                break;

            case SET_POSITION:
                // фиксируем нажатие противника
                int position = serverMessage.getPosition();
                setLoadingVisible(false);
                binding.boardGridview.getFieldAt(position).setMark(opponentMark, App.opponentSignColour);
                controller.playPatSound();
                // The opponent's move hands the turn back: taps are accepted again and the arrow
                // points left to the local player.
                viewModel.getPendingInvitation().myTurn = true;
                setArrow(true);
                break;

            case GAME_END:
                GameMessageServer.GameResults results = serverMessage.getGameResults();
                String resultText;
                int textColor;
                int myNewRanking;
                int opponentNewRanking;

                // A null winner means a draw, and both players gain the points; otherwise the
                // winner gains the points and the loser loses the same amount.
                Long winnerId = results.getWinnerId();
                int myStartRanking = viewModel.getCurrentPlayer().getRanking();
                int opponentStartRanking = viewModel.getInvitedPlayer().getRanking();
                if (winnerId == null) {
                    // ничья
                    resultText = getString(R.string.draw);
                    textColor = ContextCompat.getColor(requireContext(), R.color.green);
                    myNewRanking = myStartRanking + results.getPoints();
                    opponentNewRanking = opponentStartRanking + results.getPoints();
                } else if (winnerId.equals(viewModel.getCurrentPlayer().getId())) {
                    // победил текущий игрок
                    resultText = getString(results.isCompleted() ?
                            R.string.you_won :
                            R.string.win_by_gave_up);
                    textColor = App.mySignColour;
                    myNewRanking = myStartRanking + results.getPoints();
                    opponentNewRanking = opponentStartRanking - results.getPoints();
                } else {
                    // победил противник
                    resultText = getString(R.string.opponent_won);
                    textColor = App.opponentSignColour;
                    myNewRanking = myStartRanking - results.getPoints();
                    opponentNewRanking = opponentStartRanking + results.getPoints();
                }

                // Rankings never drop below 10. With a ranking of 15 and 8 points lost, 15 - 8 = 7
                // becomes 10. Both new values are written back to the view model's players, so
                // later reads see them.
                myNewRanking = Math.max(myNewRanking, 10);
                opponentNewRanking = Math.max(opponentNewRanking, 10);
                viewModel.getCurrentPlayer().setRanking(myNewRanking);
                viewModel.getInvitedPlayer().setRanking(opponentNewRanking);

                // меняем счет игроков
                binding.leftScoreView.setText(formatRanking(myNewRanking));
                binding.rightScoreView.setText(formatRanking(opponentNewRanking));

                setLoadingVisible(false);
                binding.resultText.setText(resultText);
                binding.resultText.setTextColor(textColor);

                binding.resultText.setVisibility(View.VISIBLE);
                // The menu is reused as the end screen: Continue is hidden, the relabelled give-up
                // button just leaves, and the back-press listener is cleared so back no longer
                // toggles the panel.
                binding.menuScreen.setVisibility(View.VISIBLE);
                binding.menuContinue.setVisibility(View.GONE);
                binding.menuGiveup.setText(R.string.network_game_end_game_button);

                // убираем за собой
                clearActivityListener();
                break;

            case GAME_START_ERROR:
                // With null, no stack trace is printed; the user still gets the critical error
                // toast and the screen is popped.
                handleCriticalError(null);
                break;
        }
    }

    public final void clearActivityListener() {
        ((NetworkGameActivity) requireActivity()).setBackPressListener(null);
    }

    public final void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public final void handleCriticalError(Throwable throwable) {
        if (throwable != null) throwable.printStackTrace();
        showToast(getString(R.string.network_game_critical_error));
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The subscription is not added to resources, so these sends are not disposed along with the
     * fragment's other subscriptions, and errors are only printed.
     */
    @SuppressLint("CheckResult")
    public final void sendMessage(GameMessageUser.Type gameMessageType) {
// не обрабатываем ответ от сокета.
        viewModel.sendGameMessage(gameMessageType).subscribe(() -> {
        }, Throwable::printStackTrace);
    }

    /**
     * Shows the menu if it is hidden and hides it if it is shown, and always returns true.
     */
    public final boolean togglePanel() {
        boolean currentlyVisible = binding.menuScreen.getVisibility() == View.VISIBLE;
        binding.menuScreen.setVisibility(currentlyVisible ? View.GONE : View.VISIBLE);
        return true;
    }

    /**
     * Values are truncated, not rounded: 12_345 gives "12K", 2_500_000 gives "2M", and anything
     * under 10_000, such as 9_999, is shown in full.
     */
    @SuppressLint("DefaultLocale")
    public final String formatRanking(int ranking) {
// в зависимости от размера лучше сокращать ранг и показывать в тысячах/милионах.
        if (ranking >= 1_000_000_000) {
            return String.format("%dB", ranking / 1_000_000_000);
        }
        if (ranking >= 1_000_000) {
            return String.format("%dM", ranking / 1_000_000);
        }
        if (ranking >= 10_000) {
            return String.format("%dK", ranking / 1_000);
        }
        return "" + ranking;
    }

    /**
     * true points the arrow to the left side, which holds the local player's sign and ranking.
     */
    public final void setArrow(boolean toLeft) {
        binding.gameTurnArrow.setImageResource(toLeft ? R.drawable.left_arrow : R.drawable.right_arrow);
    }

    public final void setLoadingVisible(boolean value) {
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.progressBar.setVisibility(visibility);
    }
}
