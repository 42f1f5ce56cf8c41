/*
 * On a release event, asks the state's host, which must be a SalutHandler, to retry connecting;
 * the state machine argument is not kept.
 */
package app.audio.client;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.listener.StateListener;

public class ReleaseCommandHandler implements StateListener<P2PStateMachine.P2PState> {

    public ReleaseCommandHandler(P2PStateMachine stateMachine) {
        super();
    }

    @Override
    public void handle(Event<P2PStateMachine.P2PState> event, P2PStateMachine.P2PState currentState) {
        final NetworkHost host = currentState.host;
        ((SalutHandler) host).retryConnect();
    }
}
