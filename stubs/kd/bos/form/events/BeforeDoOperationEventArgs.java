// Stand-in for the host platform.
package kd.bos.form.events;
public class BeforeDoOperationEventArgs extends CancelEventArgs {
	public BeforeDoOperationEventArgs(Object s) { super(s); }
}
