/*
 * A dialog click listener that ignores every click and button index.
 */
package app.core;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
    }
}
