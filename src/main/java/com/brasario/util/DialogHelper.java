/*
 * Builds AlertDialogs and shows them right away: a plain message with an OK button, and a login
 * prompt whose positive button starts sign-in through UserAuthManager and then runs an optional
 * callback. Both go through createDialog, which returns the dialog already showing.
 */
package com.brasario.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brasario.R;
import com.brasario.network.UserAuthManager;

public class DialogHelper {

    public static AlertDialog showMessage(Context context, String message) {
        // Passing false only means no Cancel button is added; with a null listener, the OK button
        // just closes the dialog.
        return DialogHelper.createDialog(context, null, message, context.getResources().getString(R.string.ok), false, null);
    }

    public static AlertDialog showLoginDialog(final Context context, String message, final Runnable callback) {
        // A null message falls back to the default login text.
        String dialogMsg = context.getString(R.string.you_need_to_login_first);
        if (message != null) {
            dialogMsg = message;
        }
        return DialogHelper.createDialog(context, context.getString(R.string.login_required), dialogMsg, context.getString(R.string.sign_in), true, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs right after signIn returns.
                        UserAuthManager.getInstance().signIn(context);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    public static AlertDialog createDialog(Context context, String title, String message, String positiveText, boolean cancellable, DialogInterface.OnClickListener positiveClick) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A null positiveText falls back to the OK label.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText != null ? positiveText : context.getResources().getString(R.string.ok), positiveClick);
        if (cancellable) {
            // The listener is empty because the click alone dismisses the dialog.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        dialog.show();
        return dialog;
    }
}
