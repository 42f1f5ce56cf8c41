/*
 * Turns one accepted connection into one call on the client manager: the socket's stream is read
 * as a single serialized Communicator, its message type picks which of three manager methods gets
 * it, and the socket is closed whether the read worked or failed.
 */
package app.audio.client;

import android.util.Log;

import app.core.ClientConfig;
import app.core.ImageClientInfo;
import app.core.VersionInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;

/**
 * Reads the one message a peer's ClientSocketHandler writes on an accepted connection, hands it
 * to the client manager by its message type and closes the socket.
 */
public class IncomingConnectionHandler implements Runnable {
    private static final String TAG = "IncomingConnectionHandler";
    public Socket socket;
    public ClientManager2 manager;
    public ClientConnector connector;

    public IncomingConnectionHandler(Socket socket, ClientManager2 manager, ClientConnector connector) {
        this.socket = socket;
        this.manager = manager;
        this.connector = connector;
    }

    @Override
    public void run() {
        try {
            // ObjectInputStream reads the stream header in its constructor, so this blocks until
            // the peer has written it; a peer that closes first ends in the IOException branch.
            ObjectInputStream stream = new ObjectInputStream(socket.getInputStream());
            Communicator message = (Communicator) stream.readObject();
            Log.d(TAG, "received " + message.getMessageType() + " from " + socket.getInetAddress().getHostAddress());
            // Each case casts to the class its type stands for, so a message's getMessageType must
            // agree with its concrete class.
            switch (message.getMessageType()) {
                case ClientConfigC:
                    manager.updateClient((ClientConfig) message);
                    break;
                case ImageC:
                    manager.showImage((ImageClientInfo) message);
                    break;
                case VersionC:
                    manager.publishMessage((VersionInfo) message);
                    break;
            }
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Could not read the message: " + e.getMessage());
        } finally {
            // Closing here ends the connection after one message, so each message needs its own
            // connection.
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "socket not closed: " + e.getMessage());
            }
        }
    }
}
