package lib.workflow.engine.core;

/**
 * The context a workflow runs with. It knows the state it is in.
 */
public class State {

	/**
	 * The name of the workflow state this context is in; the workflow sets it on every transition.
	 */
	public volatile String current;

	@Override
	public String toString() {
		return current;
	}
}
