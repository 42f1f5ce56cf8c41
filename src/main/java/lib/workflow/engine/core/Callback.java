package lib.workflow.engine.core;

import lib.workflow.engine.core.listener.StateListener;

/**
 * What a workflow runs on entering a state: that state's listener.
 */
public class Callback<C extends State> {

	public final String state;
	public final StateListener<C> listener;

	public Callback(String state, StateListener<C> listener) {
		this.state = state;
		this.listener = listener;
	}

	@Override
	public String toString() {
		return state + " " + listener.getClass().getSimpleName();
	}
}
