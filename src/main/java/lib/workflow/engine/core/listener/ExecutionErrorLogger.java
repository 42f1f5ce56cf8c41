package lib.workflow.engine.core.listener;

import android.util.Log;

import lib.workflow.engine.core.error.ExecutionException;

/**
 * An {@link ErrorListener} that logs the encountered errors.
 * Using the standard android logging this class log the error. The message contains the
 * event, callback and state stored in the exception.
 *
 */
public class ExecutionErrorLogger implements ErrorListener {
	/**
	 * Wraps the exception in a new one so the logged trace starts here and keeps the original as
	 * its cause. A null event or state prints as "null".
	 */
	public void onError(ExecutionException exception) {

		String error = "Execution Error in State [" + exception.event + "] ";

		// The event part is only added when the exception carries a callback.
		if (exception.callback != null) {
			error += "on Event [" + exception.callback + "] ";
		}

		error += "with Context [" + exception.state + "] ";

		Log.e("ExecutionErrorLogger", "Error", new Exception(error, exception));
	}
}
