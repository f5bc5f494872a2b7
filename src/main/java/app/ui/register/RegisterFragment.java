/*
 * Registers a username with the server and, on success, moves on to the invitation screen. The
 * proceed button runs a local check first and only then calls GameViewModel.createUser. Success
 * replaces this fragment with InvitationFragment without a back stack entry. Each failure is
 * turned into a toast by handleError, which also hides the progress bar that the click showed.
 */
package app.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.databinding2.RegisterUserBinding;
import app.fragments.BaseFragment;
import app.viewmodel.GameViewModel;
import app.networkgame.players.InvitationFragment;
import app.tictactoe.game.InputValidator;

import com.evriria.tictactoe.networkgame.api.dto.ApiErrorCode;
import com.evriria.tictactoe.networkgame.api.response.ErrorResponse;
import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoebl.R;

import java.net.ConnectException;

import retrofit2.HttpException;

public class RegisterFragment extends BaseFragment {

    public GameViewModel viewModel;
    public RegisterUserBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so this is the same GameViewModel instance that
        // InvitationFragment obtains the same way.
        viewModel = ViewModelProviders.of(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(GameViewModel.class);
        binding = RegisterUserBinding.inflate(inflater, container, false);
        // The validator supplies both the length watcher, which sets an error for names shorter
        // than 3 characters, and the input filters.
        InputValidator validator = new InputValidator(binding.getRoot().getContext());
        // setup validation and callbacks
        binding.usernameInput.addTextChangedListener(validator.new LengthWatcher(
                binding.registerTextInputLayout,
                3,
                validator.errorMessage));
        binding.usernameInput.setFilters(validator.filters);
        binding.usernameInput.setOnFocusChangeListener(this::toggleKeyboard);
        binding.registerProceedButton.setOnClickListener(v -> {
            boolean validationPassed = true;
            String username = binding.usernameInput.getText() + "";

            // The watcher's error text on the layout blocks submitting. An empty field is checked
            // on its own because the watcher only reacts to edits.
            boolean hasError = binding.registerTextInputLayout.getError() != null;
            if (username.isEmpty() || hasError) {
                validationPassed = false;
                // Focusing the field shows the keyboard through toggleKeyboard, so the user can
                // correct the name right away.
                binding.usernameInput.requestFocus();
            }
            if (validationPassed) {
                setLoading(true);
                // On success the progress bar stays visible, because the screen is replaced. Only
                // the error path turns it off again.
                resources.add(viewModel.createUser(username)
                        .subscribe(this::openInvitations,
                                this::handleError));
            }
        });
        return binding.getRoot();
    }

    /**
     * When the user is created successfully, open the invitations list
     */
    public final void openInvitations() {
        ((NetworkGameActivity) getActivity()).showFragmentWithoutBackStack(new InvitationFragment());
    }

    /**
     * Network failures are checked before HTTP errors. For an HttpException, a body that
     * ErrorResponse cannot read gives unknown_error, and a code that ApiErrorCode does not know
     * gives unknown_error_and_code with that number.
     */
    public final void handleError(Throwable e) {
        String errorText;
        e.printStackTrace();
        if (e instanceof ConnectException) {
            showToast(getString(R.string.connection_error));
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ErrorResponse error = ErrorResponse.from(httpException);
            if (error == null) {
                errorText = getString(R.string.unknown_error);
            } else {
                int errorCode = error.getErrorCode();
                ApiErrorCode apiError = ApiErrorCode.fromCode(errorCode);
                if (apiError == null) {
                    errorText = getString(R.string.unknown_error_and_code, errorCode);
                } else {
                    switch (apiError) {
                        case VALIDATION_ERROR:
                            errorText = getString(R.string.validation_error);
                            break;
                        case USER_NOT_EXISTS:
                            errorText = getString(R.string.user_not_exist_error);
                            break;
                        case USER_ALREADY_EXISTS:
                            errorText = getString(R.string.user_already_exists_error);
                            break;
                        default:
                            errorText = getString(R.string.unknown_error_and_code, errorCode);
                            break;
                    }
                }
            }
            showToast(errorText);
        } else {
            showToast(getString(R.string.general_error));
        }
        // Runs for every error type, so the spinner started in the click handler is always
        // cleared.
        setLoading(false);
    }

    /**
     * Show the keyboard when the view gets the focus, hide it when the focus is lost
     */
    public final void toggleKeyboard(View v, boolean focus) {
        Context cx = getContext();
        // Returns when the fragment has no context, for example when focus changes after it was
        // detached.
        if (cx == null) return;
        InputMethodManager imm = (InputMethodManager) cx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (focus) {
            imm.showSoftInput(v,0);
        } else {
            // Hiding the keyboard needs the window token of the view that is losing focus.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public final void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public final void setLoading(boolean loading) {
        // Depends on binding, which is only set in onCreateView, so this must not run before the
        // view exists.
        binding.registerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
