package app.audio.client;

import android.util.Log;

import c.b.a.a.e;
import c.b.a.a.f;
import c.b.a.a.h.c_2;

import app.callbacks.ActionCallback;

public class ReadyStateHandler implements c_2 {

    public final P2PStateMachine stateMachine;

    /**
     * Hands setupP2P three callbacks. They feed error, client-connected and host-started events
     * back into the state machine with the current state.
     */
    @Override
    public void a(e e1, f state) {
        final P2PStateMachine.P2PState currentState = (P2PStateMachine.P2PState) state;

        final NetworkHost host = currentState.host;
        System.out.println("P2P_Ready");
        Log.d("P2PStateMachine", "Ready");

        //define callbacks
        ActionCallback pfEventCallback = () -> stateMachine.errorCallback.a(currentState);
        ActionCallback pf2EventCallback = () -> stateMachine.clientConnectedCallback.a(currentState);
        ActionCallback pf3EventCallback = () -> stateMachine.hostStartedCallback.a(currentState);



        // just invoke local setup function
        ((SalutHandler) host).setupP2P(pfEventCallback, pf2EventCallback, pf3EventCallback);

    }

    public ReadyStateHandler(P2PStateMachine stateMachine) {

        this.stateMachine = stateMachine;
    }
}
