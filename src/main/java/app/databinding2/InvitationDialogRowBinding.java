/*
 * Gives typed access to the play and username text views of an invitation_dialog_row and inflates
 * that layout through the data binding library.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evriria.tictactoebl.R;

public abstract class InvitationDialogRowBinding extends ViewDataBinding {
  public final TextView invitationDialogPlay;

  public final TextView invitationDialogUsername;

  /**
   * The arguments are image, play, username. If a subclass swapped the two TextViews, the play
   * view would land in the username field and no cast would fail.
   */
  public InvitationDialogRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView invitationDialogImage, TextView invitationDialogPlay,
      TextView invitationDialogUsername) {
    super(_bindingComponent, _root, _localFieldCount);
    this.invitationDialogPlay = invitationDialogPlay;
    this.invitationDialogUsername = invitationDialogUsername;
  }

  public static InvitationDialogRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The cast succeeds only while R.layout.invitation_dialog_row maps to a subclass of this type.
    return (InvitationDialogRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.invitation_dialog_row, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
