/*
 * A checked exception carrying a message that extends Throwable directly instead of Exception.
 */
package app.core;

public class ConfigLookupException extends Throwable {
    public ConfigLookupException(String message) {
        super(message);
    }
}
