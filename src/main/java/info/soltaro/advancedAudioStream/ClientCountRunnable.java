/*
 * Runs on the UI thread to write the client count into the search screen's counter label, and ends
 * the search through finishSearch once at least one client is known.
 */
package info.soltaro.advancedAudioStream;

import android.util.Log;

public class ClientCountRunnable implements Runnable {
    public final ClientCountThread thread;

    public ClientCountRunnable(ClientCountThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        Log.d("SearchForClients", "Update number of Clients: " + thread.count);
        // A count of zero or the -1 set at startup leaves the search running.
        thread.activity.clientCountView.setText(thread.activity.getString(R.string.GUI_NumberOfClients) + ": " + thread.count);
        if (thread.count > 0) {
            thread.activity.finishSearch();
        }
    }
}
