/*
 * Reacts to a posted command by starting the peer-to-peer layer. A host starts its network service
 * with callbacks that fire the state machine's client-connected or error callback for the current
 * state, and a client starts service discovery. The state's host must be a SalutHandler.
 */
package app.audio.client;

import android.util.Log;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.listener.StateListener;

import app.callbacks.ActionCallback;

public class CommandPostedHandler implements StateListener<P2PStateMachine.P2PState> {

    /**
     * Source of the callbacks the lambdas trigger.
     */
    public final P2PStateMachine stateMachine;

    @Override
    public void handle(Event<P2PStateMachine.P2PState> event, P2PStateMachine.P2PState currentState) {

        System.out.println("posted command");
        if (currentState.isHost) { // host
            Log.d("P2PStateMachine", "Start Salut as Host (setupNetwork)");
            final NetworkHost host = currentState.host;
            //define callbacks
            ActionCallback clientConnectedCallback = () -> stateMachine.clientConnectedCallback.trigger(currentState);
            ActionCallback errorCallback = () -> stateMachine.errorCallback.trigger(currentState);
            ((SalutHandler) host).startNetworkService(clientConnectedCallback, errorCallback);

        } else {
            Log.d("P2PStateMachine", "Start Salut as Client (discoverServices)");
            ((SalutHandler) currentState.host).discoverServices();
        }
    }


    public CommandPostedHandler(P2PStateMachine stateMachine) {
        super();
        this.stateMachine = stateMachine;
    }
}
