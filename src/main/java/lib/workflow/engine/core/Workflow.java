package lib.workflow.engine.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import lib.workflow.engine.core.error.ExecutionException;
import lib.workflow.engine.core.error.FrameworkException;
import lib.workflow.engine.core.error.WorkflowException;
import lib.workflow.engine.core.listener.ErrorListener;
import lib.workflow.engine.core.listener.StateListener;

/**
 * A workflow: states, each with the listener run on entering it, and transitions between them on
 * events. Events are handled on the executor, and their errors go to the error listener.
 */
public class Workflow<C extends State> {

	private final Map<String, Callback<C>> callbacks = new HashMap<>();
	private final Map<String, Map<Event<C>, String>> transitions = new HashMap<>();
	private final Executor executor;
	private final ErrorListener errorListener;

	public Workflow(Executor executor, ErrorListener errorListener) {
		this.executor = executor;
		this.errorListener = errorListener;
	}

	public Event<C> event(String name) {
		return new Event<>(name, this);
	}

	/**
	 * Adds a state and the listener run with (event, context) on entering it.
	 */
	public void state(String name, StateListener<C> listener) {
		callbacks.put(name, new Callback<>(name, listener));
	}

	public void transition(String from, Event<C> event, String to) {
		if (!callbacks.containsKey(from) || !callbacks.containsKey(to)) {
			throw new FrameworkException("Transition between unknown states " + from + " -> " + to);
		}
		transitions.computeIfAbsent(from, state -> new HashMap<>()).put(event, to);
	}

	void fire(final Event<C> event, final C context) {
		executor.execute(() -> {
			String to = transitions.getOrDefault(context.current, Collections.emptyMap()).get(event);
			if (to == null) {
				errorListener.onError(new ExecutionException(event, null,
						new WorkflowException("No transition from " + context.current + " on " + event),
						"Event not allowed in this state", context));
				return;
			}
			context.current = to;
			Callback<C> callback = callbacks.get(to);
			try {
				callback.listener.handle(event, context);
			} catch (Exception e) {
				errorListener.onError(new ExecutionException(event, callback, e, "State listener failed", context));
			}
		});
	}
}
