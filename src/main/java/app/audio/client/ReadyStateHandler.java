/*
 * On the ready event, passes three callbacks to SalutHandler's setupP2P. Each one triggers the
 * matching state-machine callback (error, client connected, host started) with the state this
 * handler received. The state's host must be a SalutHandler.
 */
package app.audio.client;

import android.util.Log;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.listener.StateListener;

import app.callbacks.ActionCallback;

public class ReadyStateHandler implements StateListener<P2PStateMachine.P2PState> {

    public final P2PStateMachine stateMachine;

    @Override
    public void handle(Event<P2PStateMachine.P2PState> event, P2PStateMachine.P2PState currentState) {
        final NetworkHost host = currentState.host;
        System.out.println("P2P_Ready");
        Log.d("P2PStateMachine", "Ready");

        //define callbacks
        ActionCallback errorCallback = () -> stateMachine.errorCallback.trigger(currentState);
        ActionCallback clientConnectedCallback = () -> stateMachine.clientConnectedCallback.trigger(currentState);
        ActionCallback hostStartedCallback = () -> stateMachine.hostStartedCallback.trigger(currentState);



        // just invoke local setup function
        ((SalutHandler) host).setupP2P(errorCallback, clientConnectedCallback, hostStartedCallback);

    }

    public ReadyStateHandler(P2PStateMachine stateMachine) {

        this.stateMachine = stateMachine;
    }
}
