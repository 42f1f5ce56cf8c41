/*
 * A checked exception for client errors that carries only a message text.
 */
package app.audio.client;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
