package lib.workflow.engine.core;

/**
 * An event of a workflow. Triggering it moves a context along the workflow's transition for it.
 */
public class Event<C extends State> {

	public final String name;
	public final Workflow<C> workflow;

	public Event(String name, Workflow<C> workflow) {
		this.name = name;
		this.workflow = workflow;
	}

	/**
	 * Fires this event for the given context.
	 */
	public void trigger(C context) {
		workflow.fire(this, context);
	}

	@Override
	public String toString() {
		return name;
	}
}
