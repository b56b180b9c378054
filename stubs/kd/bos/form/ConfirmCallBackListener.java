// Stand-in for the host platform.
package kd.bos.form;
public class ConfirmCallBackListener {
	private String id;
	public ConfirmCallBackListener(String callBackId) { id = callBackId; }
	public String getCallBackId() { return id; }
}
