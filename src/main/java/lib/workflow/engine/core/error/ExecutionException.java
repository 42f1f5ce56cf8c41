package lib.workflow.engine.core.error;

import lib.workflow.engine.core.Callback;
import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.State;

/**
 * This class is used to represent an error that occurred during the execution of something in the workflow.
 *
 * {@link lib.workflow.engine.core.listener.ErrorListener}s are used to handle them, for example by logging.
 *
 */
public class ExecutionException extends Exception {

	/**
	 * desc becomes the message and cause the chained cause. Event, callback and state are kept as
	 * given, and callback may be null.
	 */
	public ExecutionException(Event event, Callback callback, Exception cause, String desc, State state) {
		super(desc, cause);
		this.event = event;
		this.callback = callback;
		this.state = state;
	}

	/**
	 * Public and mutable, so listeners read them directly.
	 */
	public Event event;
	public Callback callback;
	public State state;

}
