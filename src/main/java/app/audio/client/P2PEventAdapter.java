package app.audio.client;

import app.callbacks.ActionCallback;
import app.callbacks.Marker;

/**
 * Only stores the host and callback. Implementing Marker adds no behavior here.
 */
public final class P2PEventAdapter implements Marker {

    private final SalutHandler host;
    private final ActionCallback listener;

    public P2PEventAdapter(final SalutHandler host, final ActionCallback listener) {
        this.host = host;
        this.listener = listener;
    }
}
