// Stand-in for the host platform.
package kd.bos.entity.datamodel.events;
import java.util.EventObject;
import kd.bos.dataentity.entity.DynamicObject;
public class PackageDataEvent extends EventObject {
	private DynamicObject row;
	private Object value;
	public PackageDataEvent(Object s, DynamicObject rowData, Object formatValue) { super(s); row = rowData; value = formatValue; }
	public DynamicObject getRowData() { return row; }
	public Object getFormatValue() { return value; }
}
