package info.soltaro.advancedAudioStream;

/**
 * Carries a count and exists only to post the label update onto the UI thread.
 */
public class ClientCountThread extends Thread {

    public final SearchForClients clients;
    public final int count;

    public ClientCountThread(SearchForClients searchForClients, int count) {
        this.clients = searchForClients;
        this.count = count;
    }

    @Override
    public void run() {
        clients.runOnUiThread(new ClientCountRunnable(this));
    }

}
