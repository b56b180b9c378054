// Stand-in for the host platform.
package kd.bos.form.events;
import java.util.EventObject;
import kd.bos.entity.operate.result.OperationResult;
public class AfterDoOperationEventArgs extends EventObject {
	private String key;
	private OperationResult result;
	public AfterDoOperationEventArgs(Object s, String key, OperationResult result) { super(s); this.key = key; this.result = result; }
	public String getOperateKey() { return key; }
	public OperationResult getOperationResult() { return result; }
}
