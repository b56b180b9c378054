// Stand-in for the host platform.
package kd.bos.entity.operate.result;
public class OperationResult {
	private final boolean success;
	private boolean show = true;
	public OperationResult(boolean success) { this.success = success; }
	public boolean isSuccess() { return success; }
	public void setShowMessage(boolean b) { show = b; }
	public boolean isShowMessage() { return show; }
}
