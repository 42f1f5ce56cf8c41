package lib.workflow.engine.core.listener;

import lib.workflow.engine.core.Event;
import lib.workflow.engine.core.State;

/**
 * Listener that is called with an event and the current context.
 */
public interface StateListener<C extends State> {

	/**
	 * Handle the workflows changes.
	 * @param event The event which has changed the workflow's state
	 * @param context The new context of the workflow
	 */
	public void handle(Event<C> event, C context);
}
