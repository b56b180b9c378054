// Stand-in for the host platform.
package kd.bos.form.field;
import kd.bos.form.control.Control;
public class DateTimeEdit extends Control {
	private boolean must;
	public DateTimeEdit(String key) { super(key); }
	public void setMustInput(boolean b) { must = b; }
	public boolean isMustInput() { return must; }
}
