/*
 * Lets callers push a client config through as a forced update.
 */
package app.audio.client;

import app.core.ClientConfig;

public interface ClientEvents {
    void forceUpdate(ClientConfig config);
}
