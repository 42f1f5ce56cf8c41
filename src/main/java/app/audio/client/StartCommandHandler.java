package app.audio.client;

import c.b.a.a.e;
import c.b.a.a.f;
import c.b.a.a.h.c_2;

public class StartCommandHandler implements c_2 {

    public StartCommandHandler(P2PStateMachine stateMachine) {
        super();
    }

    @Override
    public void a(e e1, f state) {
        ((P2PStateMachine.P2PState) state).listener.onStateChanged();
    }
}
