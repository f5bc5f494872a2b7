/*
 * Main menu. It inflates six MenuTextView entries and sends every click through one onClick switch
 * on the view id. A click starts a game activity, asks the host MainActivity to show a submenu
 * fragment, or finishes the activity. The network entry is only made visible when the fragment was
 * created through newInstance with the flag set; otherwise it keeps the visibility the layout
 * gives it.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evriria.tictactoe.activities.MainActivity;
import com.evriria.tictactoe.activities.OnePlayerActivity;
import com.evriria.tictactoe.activities.TwoPlayersActivity;
import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public class MainMenuFragment extends Fragment implements View.OnClickListener {

    public MenuTextView onePlayerButton, twoPlayersButton, bluetoothButton, networkButton, settingsButton, quitButton;

    public MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_menu_fragment, container, false);

        onePlayerButton = view.findViewById(R.id.onePlayerTextView);
        twoPlayersButton = view.findViewById(R.id.twoPlayersTextView);
        bluetoothButton = view.findViewById(R.id.bluetoothTextView);
        networkButton = view.findViewById(R.id.networkTextView);
        settingsButton = view.findViewById(R.id.settingsTextView);
        quitButton = view.findViewById(R.id.quitTextView);

        // Arguments are null when the fragment is built with the plain constructor, as other
        // screens may do. So both a missing bundle and a missing key (default false) leave the
        // network entry alone.
        if (getArguments() != null && getArguments().getBoolean("ARG_WITH_NETWORK_GAME", false)) {
            networkButton.setVisibility(View.VISIBLE);
        }

        onePlayerButton.setOnClickListener(this);
        twoPlayersButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        networkButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        // The cast requires the host activity to be MainActivity. onClick depends on this
        // reference for showFragment and finish, so clicks only work after onCreateView has run.
        mainActivity = (MainActivity) getActivity();

        return view;
    }

    /**
     * Stores the network flag in the arguments bundle rather than in a field. The system keeps
     * arguments when it re-creates the fragment, so the flag is not lost.
     */
    public static MainMenuFragment newInstance(boolean showNetworkGameOption) {
        MainMenuFragment fragment = new MainMenuFragment();

        Bundle args = new Bundle();
        args.putBoolean("ARG_WITH_NETWORK_GAME", showNetworkGameOption);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Clicks from views with any other id fall through without doing anything.
        switch (view.getId()) {
            case R.id.onePlayerTextView:
                intent = new Intent(getContext(), OnePlayerActivity.class);
                startActivity(intent);
                break;
            case R.id.twoPlayersTextView:
                intent = new Intent(getContext(), TwoPlayersActivity.class);
                startActivity(intent);
                break;
            case R.id.bluetoothTextView:
                mainActivity.showFragment(new BluetoothMenuFragment());
                break;
            case R.id.networkTextView:
                intent = new Intent(getContext(), NetworkGameActivity.class);
                startActivity(intent);
                break;
            case R.id.settingsTextView:
                mainActivity.showFragment(new SettingsFragment());
                break;
            case R.id.quitTextView:
                mainActivity.finish();
                break;
        }
    }
}
