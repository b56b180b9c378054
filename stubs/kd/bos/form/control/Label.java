// Stand-in for the host platform.
package kd.bos.form.control;
public class Label extends Control {
	private String text;
	public Label(String key) { super(key); }
	public void setText(String s) { text = s; }
	public String getText() { return text; }
}
