/*
 * Builds the Wi-Fi Direct workflow once in the constructor and then ties it to the SalutHandler
 * both ways: the handler gets the shared state and queue, and the state gets the handler as host
 * and its client manager as listener. Events are fired with trigger(state) and run on the
 * EventQueue, whose single thread looks up the transition, moves state.current and runs the new
 * state's handler. An event with no transition from the current state goes to the
 * ExecutionErrorLogger and leaves the state as it was.
 */
package app.audio.client;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.State;
import lib.workflow.engine.core.Workflow;
import lib.workflow.engine.core.listener.ExecutionErrorLogger;

/**
 * The states of Wi-Fi Direct: IDLE -start-> READY -hostStarted-> POSTED -clientConnected->
 * CONNECTED; an error from READY, POSTED or CONNECTED leads to RELEASED, from which start and
 * hostStarted lead on again.
 */
public class P2PStateMachine {

    public static final String IDLE = "IDLE";
    public static final String READY = "READY";
    public static final String POSTED = "POSTED";
    public static final String CONNECTED = "CONNECTED";
    public static final String RELEASED = "RELEASED";

    public final P2PState state = new P2PState();
    public final Workflow<P2PState> workflow;

    public final Event<P2PState> startCallback;
    public final Event<P2PState> hostStartedCallback;
    public final Event<P2PState> clientConnectedCallback;
    public final Event<P2PState> errorCallback;

    public P2PStateMachine(SalutHandler host, EventQueue queue) {
        workflow = new Workflow<>(queue, new ExecutionErrorLogger());
        startCallback = workflow.event("start");
        hostStartedCallback = workflow.event("hostStarted");
        clientConnectedCallback = workflow.event("clientConnected");
        errorCallback = workflow.event("error");

        // States are added before any transition, because transition() throws a FrameworkException
        // when either end is not yet a known state.
        workflow.state(IDLE, new NoOpCommandHandler(this));
        workflow.state(READY, new ReadyStateHandler(this));
        workflow.state(POSTED, new CommandPostedHandler(this));
        workflow.state(CONNECTED, new StartCommandHandler(this));
        workflow.state(RELEASED, new ReleaseCommandHandler(this));

        workflow.transition(IDLE, startCallback, READY);
        workflow.transition(READY, hostStartedCallback, POSTED);
        workflow.transition(POSTED, clientConnectedCallback, CONNECTED);
        workflow.transition(READY, errorCallback, RELEASED);
        workflow.transition(POSTED, errorCallback, RELEASED);
        workflow.transition(CONNECTED, errorCallback, RELEASED);
        workflow.transition(RELEASED, startCallback, READY);
        workflow.transition(RELEASED, hostStartedCallback, POSTED);

        // These are set before the constructor returns, so before any event can be triggered;
        // handlers therefore find host, listener and current already in place.
        state.host = host;
        state.listener = host.listener;
        // Workflow.fire looks transitions up by current, so starting at IDLE makes start the only
        // event accepted first.
        state.current = IDLE;
        host.state = state;
        host.queue = queue;
    }

    /**
     * The context the machine runs with.
     */
    public static class P2PState extends State {
        public boolean isHost;
        public NetworkHost host;
        public ConnectionListener listener;
    }
}
