/*
 * A state listener that ignores every event; the state machine passed in is not stored.
 */
package app.audio.client;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.listener.StateListener;

public class NoOpCommandHandler implements StateListener<P2PStateMachine.P2PState> {
    public NoOpCommandHandler(P2PStateMachine stateMachine) {
        super();
    }

    /**
     * Takes no action.
     */
    @Override
    public void handle(Event<P2PStateMachine.P2PState> event, P2PStateMachine.P2PState state) {
    }
}
