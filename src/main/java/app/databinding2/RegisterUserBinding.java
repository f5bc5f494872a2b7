/*
 * Gives typed access to fragment_register_user's proceed button, progress overlay, text input
 * layout and username edit field, and inflates that layout through the data binding library.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public abstract class RegisterUserBinding extends ViewDataBinding {
  public final MenuTextView registerProceedButton;

  public final FrameLayout registerProgress;

  public final TextInputLayout registerTextInputLayout;

  public final TextInputEditText usernameInput;

  /**
   * The arguments are button, progress, input layout, title, input field, in that order.
   * registerUsernameInput is stored as usernameInput.
   */
  public RegisterUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MenuTextView registerProceedButton, FrameLayout registerProgress,
      TextInputLayout registerTextInputLayout, MenuTextView registerTitle,
      TextInputEditText registerUsernameInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.registerProceedButton = registerProceedButton;
    this.registerProgress = registerProgress;
    this.registerTextInputLayout = registerTextInputLayout;
    this.usernameInput = registerUsernameInput;
  }

  public static RegisterUserBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The cast succeeds only while R.layout.fragment_register_user maps to a subclass of this
    // type.
    return (RegisterUserBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_register_user, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
