package lib.workflow.engine.core.listener;

import lib.workflow.engine.core.error.ExecutionException;

/**
 * Handles the errors that occur while a workflow runs.
 */
public interface ErrorListener {

	public void onError(ExecutionException exception);
}
