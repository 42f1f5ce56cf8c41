package app.common.dialog.alert;

import android.app.AlertDialog;
import android.content.Context;

import app.core.EmptyDialogClickListener;

import info.soltaro.advancedAudioStream.R;

/**
 * Shows a message in an alert whose OK button only closes it.
 */
public final class MessageDialog {

    public static void show(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.Ok_for_button, new EmptyDialogClickListener())
                .show();
    }
}
