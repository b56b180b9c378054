// Stand-in for the host platform.
package kd.bos.form.control;
public class Control {
	private String key;
	public Control(String key) { this.key = key; }
	public String getKey() { return key; }
}
