package app.audio.client;

import app.callbacks.ActionCallback;
import app.core.ServiceInterface;

/**
 * Only stores the host and callback. Implementing ServiceInterface adds no behavior here.
 */
public final class P2PEventAdapter implements ServiceInterface {

    private final SalutHandler host;
    private final ActionCallback listener;

    public P2PEventAdapter(final SalutHandler host, final ActionCallback listener) {
        this.host = host;
        this.listener = listener;
    }
}
