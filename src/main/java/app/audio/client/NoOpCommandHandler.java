package app.audio.client;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.listener.StateListener;

public class NoOpCommandHandler implements StateListener<P2PStateMachine.P2PState> {
    public NoOpCommandHandler(P2PStateMachine stateMachine) {
        super();
    }

    /**
     * Takes no action, but the cast still throws if the state is not a P2PState.
     */
    @Override
    public void handle(Event<P2PStateMachine.P2PState> e1, P2PStateMachine.P2PState state) {
        final P2PStateMachine.P2PState currentState = (P2PStateMachine.P2PState) state;
    }
}
