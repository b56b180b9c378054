// Stand-in for the host platform.
package kd.bos.form.operate;
public class AbstractOperate {
	private String key;
	public AbstractOperate(String key) { this.key = key; }
	public String getOperateKey() { return key; }
}
