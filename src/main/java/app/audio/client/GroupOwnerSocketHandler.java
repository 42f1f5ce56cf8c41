/*
 * A server thread that listens on port 4579 at the given local address. It hands each accepted
 * socket, together with owner and listener, to an IncomingConnectionHandler running on a pool of
 * ten threads. The constructor opens the server socket; if that fails, it shuts the pool down and
 * rethrows. interrupt() closes the socket so that a blocked accept() throws. That ends the loop,
 * and shutdownNow then interrupts the handlers that are still running.
 */
package app.audio.client;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GroupOwnerSocketHandler extends Thread {
    private static final int MAXIMUM_CONNECTION_COUNT = 10;
    private final String TAG = "GroupOwnerSocketHandler";
    /**
     * Core and maximum size are both 10 and the queue is unbounded. So at most ten handlers run at
     * once, and further connections wait in the queue. The 10-second keep-alive applies only to
     * threads above the core size.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(MAXIMUM_CONNECTION_COUNT, MAXIMUM_CONNECTION_COUNT, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    public ServerSocket serverSocket = null;
    public ClientConnector listener;
    public ClientManager2 owner;

    public GroupOwnerSocketHandler(ClientManager2 manager, String ownerAddrStr, ClientConnector connector) throws IOException {
        Log.d(TAG, "GroupOwnerSocketHandler: " + ownerAddrStr);
        this.listener = connector;
        owner = manager;

        try {
            InetAddress ownerAddr = InetAddress.getByName(ownerAddrStr);
            Log.d(TAG, "Open ServerSocket at 4579" +
                    " addr: " + ownerAddr.toString());
            // A backlog of 0 lets the platform choose its default queue length for pending
            // connections.
            this.serverSocket = new ServerSocket(4579, 0, ownerAddr);
            Log.d(TAG, "Socket Started:" + this.serverSocket.getLocalSocketAddress().toString());

        } catch (IOException e) {
            Log.e(TAG, "IOException" + e.getMessage());
            executor.shutdownNow();
            throw e;
        }
    }

    @Override
    public void interrupt() {
        try {
            // Thread.interrupt() alone does not wake a blocked accept(). Closing the socket makes
            // accept() throw, and that exits run().
            this.serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "interrupting ServerThread and close did not work");
        }
        super.interrupt();
    }

    @Override
    public void run() {
        Log.d(TAG, "Group owner run");
        // The interrupt flag is checked only between accepts.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Log.d(TAG, "GroupOwnerSocketHandler: Wait for something");
                //start accepting
                IncomingConnectionHandler socketHandler = new IncomingConnectionHandler(this.serverSocket.accept(), owner, listener);
                executor.execute(socketHandler);
                Log.d(TAG, "An unknown client connected");
            } catch (IOException e) {
                try {
                    // Any accept failure ends the server for good; nothing retries or reopens the
                    // socket.
                    if (serverSocket != null && !serverSocket.isClosed()) serverSocket.close();
                } catch (IOException ignored) {/*ignore*/}
                // When the thread was interrupted, the exception is the expected result of
                // interrupt() and is not logged as an error.
                if (!Thread.currentThread().isInterrupted()) {
                    Log.e(TAG, "IOException" + e.getMessage());
                }
                executor.shutdownNow();
                Log.d(TAG, "Pool is shutdown");
                break;
            }
        }
        Log.i(TAG, "shutdown of Group owner socket");
    }

}
