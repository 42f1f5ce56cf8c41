/*
 * Checks that both failures an event can hit reach the Workflow's error listener as
 * ExecutionExceptions instead of escaping trigger: a missing transition, and a state callback that
 * throws.
 */
package lib.workflow.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import lib.workflow.engine.core.error.ExecutionException;
import lib.workflow.engine.core.error.WorkflowException;

public class WorkflowTest {

    @Test
    public void missingTransitionAndThrowingListenerReachTheErrorListener() {
        List<ExecutionException> errors = new ArrayList<>();
        // Runnable::run runs each task in place, so errors are already in the list when trigger
        // returns.
        Workflow<State> workflow = new Workflow<>(Runnable::run, errors::add);
        RuntimeException thrown = new IllegalStateException();
        workflow.state("A", (event, context) -> { });
        workflow.state("B", (event, context) -> {
            throw thrown;
        });
        Event<State> go = workflow.event("go");
        workflow.transition("A", go, "B");
        State context = new State();
        // Only A has a transition on go, so triggering from B fails with a WorkflowException,
        // carries no callback and leaves the state at B.
        context.current = "B";

        go.trigger(context);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).getCause() instanceof WorkflowException);
        assertNull(errors.get(0).callback);
        assertSame(go, errors.get(0).event);
        assertEquals("B", context.current);

        // From A the transition reaches B, whose callback throws; the error keeps that exception,
        // B's callback and the context.
        context.current = "A";
        go.trigger(context);
        assertEquals(2, errors.size());
        assertSame(thrown, errors.get(1).getCause());
        assertEquals("B", errors.get(1).callback.state);
        assertSame(context, errors.get(1).state);
    }
}
