package lib.workflow.engine.core.error;

/**
 * An exception specifying a problem in the workflow-framework.
 *
 */
public class FrameworkException extends RuntimeException {

	/**
	 * Unchecked, so framework problems propagate without throws clauses.
	 */
	public FrameworkException(String message) {
		super(message);
	}

}
