/*
 * Supplies input helpers for a username field: a filter array that rejects any inserted text
 * containing whitespace and caps the length at 15 characters, a length error message read from
 * resources, and a watcher that shows an error while non-empty text is shorter than a minimum.
 */
package app.tictactoe.game;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;

import com.google.android.material.textfield.TextInputLayout;
import com.evriria.tictactoebl.R;

public class InputValidator {
    public InputFilter[] filters = {new WhitespaceFilter(), new InputFilter.LengthFilter(15)};
    public String errorMessage;

    public InputValidator(Context context) {
        errorMessage = context.getString(R.string.username_length_error);
    }

    public class WhitespaceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            for (int j = i; j < i1; j++) {
                if (Character.isWhitespace(charSequence.charAt(j))) {
                    // Returning an empty string drops the whole insertion, so pasting "ab c" adds
                    // nothing rather than "abc".
                    return "";
                }
            }
            // Null keeps the inserted text as typed.
            return null;
        }
    }

    public class LengthWatcher extends TextValidator {
        public TextInputLayout layout;
        public int minLength;
        public String error;

        public LengthWatcher(TextInputLayout layout, int minLength, String error) {
            this.layout = layout;
            this.minLength = minLength;
            this.error = error;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String enteredText = editable.toString();
            // With minLength 3: empty text shows no error, "ab" shows it, and "abc" clears it.
            boolean shouldShowError = !enteredText.isEmpty() && enteredText.length() < minLength;
            layout.setError(shouldShowError ? error : null);
        }
    }
}
