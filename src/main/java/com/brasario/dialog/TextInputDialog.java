/*
 * Asks for one line of text and hands the trimmed result to a listener. Title, hint, initial text
 * and listener must be set before the dialog is shown, because createContent reads them when it
 * builds the view. OK stays dimmed and disabled while the field is empty. The dialog can't be
 * cancelled by back or outside taps, so it closes only through its buttons, and dismiss hides the
 * soft keyboard.
 */
package com.brasario.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.views.widgets.ClearableEditText;

public class TextInputDialog extends BaseDialogFragment implements TextWatcher {
    private TextView titleView;
    private ClearableEditText nameView;
    private String initialText;
    private String title;
    private String hint;

    public interface OnTextEnteredListener {
        void onTextEntered(String text);
    }

    private OnTextEnteredListener listener;

    private Button getOkButton() {
        // Index 1 relies on OK being the second button returned by getButtons, after Cancel.
        return getButtonList().get(1);
    }

    @Override
    protected View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.text_input_dialog, null, false);
        titleView = v.findViewById(R.id.title_textview);
        titleView.setText(title);
        nameView = v.findViewById(R.id.name_editview);
        nameView.setText(initialText);
        nameView.setHint(hint);
        // The watcher is added after the initial text is set, so that text does not run
        // afterTextChanged; onViewCreated sets the button's starting state.
        nameView.addTextChangedListener(this);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        nameView.requestFocus();
        // SHOW_FORCED opens the keyboard for the focused field right away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        setCancelable(false);

        return v;
    }

    public void setListener(OnTextEnteredListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character enables OK, including spaces, so whitespace-only input passes this check.
        boolean enabled = s.length() > 0;
        getOkButton().setEnabled(enabled);
        getOkButton().setAlpha(enabled ? 1f : 0.3f);
    }

    public void setInitialText(String text) {
        this.initialText = text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    protected DialogButton[] getButtons() {
        return new DialogButton[]{
                new DialogButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextInputDialog.this.dismiss();
                    }
                }),
                new DialogButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Input is trimmed first; if only whitespace is left, the listener is not
                        // called and the dialog just closes.
                        if (listener != null && nameView.getText().toString().trim().length() > 0) {
                            listener.onTextEntered(nameView.getText().toString().trim());
                        }
                        TextInputDialog.this.dismiss();
                    }
                })
        };
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the field's window token before dismissal, since the
        // buttons are the only way to close the dialog.
        imm.hideSoftInputFromWindow(nameView.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getOkButton().setEnabled(false);
        getOkButton().setAlpha(0.3f);
    }
}
