package app.audio.client;

import c.b.a.a.e;
import c.b.a.a.f;
import c.b.a.a.h.c_2;

public class ReleaseCommandHandler implements c_2 {

    public ReleaseCommandHandler(P2PStateMachine stateMachine) {
        super();
    }

    /**
     * Release only asks the SalutHandler to reconnect. The state machine passed to the constructor
     * is not kept.
     */
    @Override
    public void a(e e1, f state) {
        final P2PStateMachine.P2PState currentState = (P2PStateMachine.P2PState) state;
        final NetworkHost host = currentState.host;
        ((SalutHandler) host).retryConnect();
    }
}
