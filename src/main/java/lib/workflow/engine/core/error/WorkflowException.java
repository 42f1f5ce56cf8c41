package lib.workflow.engine.core.error;

/**
 * An exception concerning a workflow.
 *
 */
public class WorkflowException extends Exception {

	/**
	 * Checked, so callers must declare or handle workflow problems.
	 */
	public WorkflowException(String message) {
		super(message);
	}

}
