/*
 * Lets a subclass act only when text has changed: the two earlier TextWatcher callbacks do
 * nothing, and afterTextChanged is left abstract.
 */
package app.tictactoe.game;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextValidator implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public abstract void afterTextChanged(Editable editable);
}
