// Stand-in for the host platform.
package kd.bos.ext.form.control.events;
import java.util.EventObject;
public class CountDownEvent extends EventObject {
	public CountDownEvent(Object s) { super(s); }
}
