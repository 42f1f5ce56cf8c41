/*
 * Wires a SalutHandler and a new event queue into a P2PStateMachine. start then launches it in
 * host or client role, and stop stops it through the host.
 */
package app.audio.client;

import android.app.Service;
import android.util.Log;

public class P2PHandler {

    // P2P start communication
    public SalutHandler host;

    // P2P StateMachine
    public P2PStateMachine stateMachine;

    public P2PHandler(Service context, ClientManager2 listener) {
        host = new SalutHandler(context, listener);
        EventQueue p2pEventQueue = new EventQueue();

        // The state machine for managing service host/client comm states
        stateMachine = new P2PStateMachine(host, p2pEventQueue);
    }

    public void start(boolean isHost) {
        Log.d("P2PHandler", "started as as Host?:." + isHost);
        final P2PStateMachine machine = this.stateMachine;
        // The role must be set on the state before the start callback fires, because
        // CommandPostedHandler reads isHost from that state.
        machine.state.isHost = isHost;
        machine.startCallback.trigger(machine.state);
        Log.d("P2PStateMachine", "triggerStart");
    }

    public void stop() {
        host.stop();
    }
}
