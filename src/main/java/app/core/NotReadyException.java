/*
 * A checked exception whose only content is its message.
 */
package app.core;

public class NotReadyException extends Exception {
    public NotReadyException(String message) {
        super(message);
    }
}
