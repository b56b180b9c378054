// Stand-in for the host platform.
package kd.bos.form.events;
import java.util.EventObject;
public class CancelEventArgs extends EventObject {
	private boolean cancel;
	private String msg;
	public CancelEventArgs(Object s) { super(s); }
	public boolean isCancel() { return cancel; }
	public void setCancel(boolean b) { cancel = b; }
	public String getCancelMessage() { return msg; }
	public void setCancelMessage(String s) { msg = s; }
}
