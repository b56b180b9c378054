// Stand-in for the host platform.
package kd.bos.entity.datamodel.events;
import kd.bos.dataentity.entity.DynamicObject;
public class ChangeData {
	private DynamicObject data;
	private final int row;
	private Object oldValue, newValue;
	public ChangeData(DynamicObject data, int row, Object oldValue, Object newValue) { this.data = data; this.row = row; this.oldValue = oldValue; this.newValue = newValue; }
	public DynamicObject getDataEntity() { return data; }
	public int getRowIndex() { return row; }
	public Object getOldValue() { return oldValue; }
	public Object getNewValue() { return newValue; }
}
