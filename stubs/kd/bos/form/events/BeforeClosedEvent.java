// Stand-in for the host platform.
package kd.bos.form.events;
public class BeforeClosedEvent extends CancelEventArgs {
	public BeforeClosedEvent(Object s) { super(s); }
}
