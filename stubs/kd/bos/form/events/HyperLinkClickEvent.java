// Stand-in for the host platform.
package kd.bos.form.events;
import java.util.EventObject;
public class HyperLinkClickEvent extends EventObject {
	private String field;
	private final int row;
	public HyperLinkClickEvent(Object s, String field, int row) { super(s); this.field = field; this.row = row; }
	public String getFieldName() { return field; }
	public int getRowIndex() { return row; }
}
