// Stand-in for the host platform.
package kd.bos.form.events;
import java.util.EventObject;
import kd.bos.form.MessageBoxResult;
public class MessageBoxClosedEvent extends EventObject {
	private String id;
	private MessageBoxResult result;
	public MessageBoxClosedEvent(Object s, String callBackId, MessageBoxResult result) { super(s); id = callBackId; this.result = result; }
	public String getCallBackId() { return id; }
	public MessageBoxResult getResult() { return result; }
}
