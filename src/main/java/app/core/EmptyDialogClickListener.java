package app.core;

import android.content.DialogInterface;

/**
 * This implementation of onClick does nothing.
 */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Both arguments are ignored; the click runs no code of its own.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
