/*
 * Sends one serialized object over TCP from its own thread. run() resolves the host on its first
 * call, connects to port 4579 with a 5-second timeout, writes the object once and closes the
 * socket. Once the address is resolved, resolvePending is cleared, so a later call to run() reuses
 * the cached address. Failures are logged and never rethrown. ignoreSocketErrors only lowers the
 * log level of a SocketException.
 */
package app.audio.client;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ClientSocketHandler extends Thread {
    private static final String TAG = "ClientSocketHandler";
    public ClientConnector connector;
    public Communicator config;
    public boolean stopped = false;
    public boolean resolvePending = false;
    public InetAddress address;
    public String host;
    public boolean ignoreSocketErrors = false;

    public ClientSocketHandler(String ipAddr, Communicator config, ClientConnector connector) {
        // The object that gets sent is the one returned by getPeer(), not the Communicator that
        // was passed in.
        this.config = config.getPeer();
        this.connector = connector;
        resolvePending = true;
        host = ipAddr;
        // The flag is copied once, so later changes on the connector have no effect on this
        // thread.
        ignoreSocketErrors = this.connector.ignoreSocketErrors;
    }

    @Override
    public void run() {
        // stopped is checked only here, so setting it after this point does not stop a send that
        // is already under way.
        if (this.stopped) return;
        if (resolvePending) {
            try {
                address = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                Log.e(TAG, "createCommunicator: Unkonwn Host, the config will not be sent. ip: " + host);
                // This returns before any connection is tried. resolvePending stays true, so the
                // next call to run() tries resolution again.
                return;
            }
            resolvePending = false;
        }

        Socket socket = new Socket();
        String addressAsString = address.getHostAddress();
        try {
            Log.d(TAG, "Startet clientSocketHandler" + address.getHostAddress() + " on port 4579");
            // Binding with null picks an ephemeral local port and address before the connect.
            socket.bind(null);
            // If nothing answers within 5000 ms this throws SocketTimeoutException, which the
            // first catch below logs as a warning.
            socket.connect((new InetSocketAddress(address.getHostAddress(), 4579)), 5000);
            Log.d(TAG, "Launching the I/O handler");
            if (!socket.isConnected()) Log.e(TAG, "Socket not connected.");
            // The ObjectOutputStream constructor writes the stream header at once, and the peer's
            // ObjectInputStream waits for that header.
            ObjectOutputStream stream = new ObjectOutputStream(socket.getOutputStream());
            Log.d(TAG, "write via ethernet to " + addressAsString + " a config");
            if (socket.isConnected()) {
                boolean close = false;
                try {
                    Log.d(TAG, "send config to " + addressAsString);
                    stream.writeObject(this.config);
                    stream.flush();
                    stream.reset();
                    // one object a connection: the peer reads it and closes its end
                    socket.close();
                } catch (SocketException ex1) {
                    Log.e(TAG, "Got a socket exception" + addressAsString, ex1);
                    close = true;
                } catch (IOException ex2) {
                    Log.e(TAG, "Exception during write" + addressAsString, ex2);
                    Log.e(TAG, "disconnected" + addressAsString, ex2);
                    close = true;
                }
                // The socket is closed again here only after a failed write, because the success
                // path has already closed it.
                if (close) {
                    try {
                        socket.close();
                    } catch (IOException ex3) {
                        Log.e(TAG, "socket not closed" + addressAsString, ex3);
                    }
                }
            } else {
                Log.e(TAG, "write: Socket already disconnected...");
                try {
                    socket.close();
                } catch (IOException ex3) {
                    Log.e(TAG, "write: Socket already disconnected... and another problem");
                }
            }
        } catch (SocketTimeoutException e) {
            Log.w(TAG, "SocketTimeoutException: " + addressAsString + e.getMessage());
        } catch (SocketException e) {
            // Same message either way; only the log level follows the ignoreSocketErrors flag.
            if (ignoreSocketErrors) Log.d(TAG, "SocketException_a: " + addressAsString + " " + e.getMessage());
            else Log.w(TAG, "SocketException_a: " + addressAsString + " " + e.getMessage());
        } catch (IOException e) {
            // Only IOExceptions that are neither timeouts nor SocketExceptions reach this branch,
            // because those subclasses are caught above. An example is a failure in
            // getOutputStream.
            Log.w(TAG, "IOException: Could not send to " + addressAsString + e.getMessage());
            try {
                socket.close();
            } catch (IOException ignore) {
                Log.e(TAG, "IOException2" + addressAsString + ignore.getMessage());
            }
        }
    }
}
