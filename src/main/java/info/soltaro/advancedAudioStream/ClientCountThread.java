/*
 * Carries a client count and its SearchForClients screen, and when started only hands a
 * ClientCountRunnable to the UI thread, so updateClientCount may be called from any thread.
 */
package info.soltaro.advancedAudioStream;

public class ClientCountThread extends Thread {

    public final SearchForClients activity;
    public final int count;

    public ClientCountThread(SearchForClients searchForClients, int count) {
        this.activity = searchForClients;
        this.count = count;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ClientCountRunnable(this));
    }

}
