package info.soltaro.advancedAudioStream;

import android.util.Log;

/**
 * Runs on the UI thread and shows the count of its ClientCountThread.
 */
public class ClientCountRunnable implements Runnable {
    public final ClientCountThread t;

    public ClientCountRunnable(ClientCountThread t) {
        this.t = t;
    }

    @Override
    public void run() {
        Log.d("SearchForClients", "Update number of Clients: " + t.count);
        t.clients.clientCountView.setText(t.clients.getString(R.string.GUI_NumberOfClients) + ": " + t.count);
        // A positive count moves on right away through finishSearch, which opens RunningActivity;
        // -1 and 0 only update the label.
        if (t.count > 0) {
            t.clients.finishSearch();
        }
    }
}
