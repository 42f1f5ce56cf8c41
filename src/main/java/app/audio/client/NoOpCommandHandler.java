package app.audio.client;

import c.b.a.a.e;
import c.b.a.a.f;
import c.b.a.a.h.c_2;

public class NoOpCommandHandler implements c_2 {
    public NoOpCommandHandler(P2PStateMachine stateMachine) {
        super();
    }

    /**
     * Takes no action, but the cast still throws if the state is not a P2PState.
     */
    @Override
    public void a(e e1, f state) {
        final P2PStateMachine.P2PState currentState = (P2PStateMachine.P2PState) state;
    }
}
