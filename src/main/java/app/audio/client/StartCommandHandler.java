/*
 * On start, tells the state's listener that the state changed; the state machine argument is not
 * kept.
 */
package app.audio.client;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.listener.StateListener;

public class StartCommandHandler implements StateListener<P2PStateMachine.P2PState> {

    public StartCommandHandler(P2PStateMachine stateMachine) {
        super();
    }

    @Override
    public void handle(Event<P2PStateMachine.P2PState> event, P2PStateMachine.P2PState state) {
        state.listener.onStateChanged();
    }
}
