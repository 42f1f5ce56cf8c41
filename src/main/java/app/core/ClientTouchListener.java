/*
 * Turns a swipe in any of the four directions on a client's view into one action: the client is
 * registered with the owning fragment, and the fragment rebuilds its list. Registered clients are
 * left out of that list, so the swipe removes the client from view.
 */
package app.core;

import android.content.Context;

public class ClientTouchListener extends SwipeTouchListener {
    public final ClientConfig client;
    public final DeviceFragment owner;
    public ClientTouchListener(DeviceFragment owner, Context activity, ClientConfig client) {
        super(activity);
        this.owner = owner;
        this.client = client;
    }

    @Override
    public void swipeLeft() {
        // ClientSetFragment's registerClient adds the ip to its name set, and handleClients then
        // skips that client.
        owner.registerClient(client);
        owner.refreshAll();
    }

    @Override
    public void swipeRight() {
        owner.registerClient(client);
        owner.refreshAll();

    }

    @Override
    public void swipeUp() {
        owner.registerClient(client);
        owner.refreshAll();

    }

    @Override
    public void swipeDown() {
        owner.registerClient(client);
        owner.refreshAll();
    }
}
