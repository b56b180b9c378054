// Stand-in for the host platform.
package kd.bos.form.operatecol;
public class OperationColItem {
	private String key;
	private boolean visible = true;
	public OperationColItem(String key) { this.key = key; }
	public String getOperationKey() { return key; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean v) { visible = v; }
}
