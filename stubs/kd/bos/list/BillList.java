// Stand-in for the host platform.
package kd.bos.list;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;
public class BillList extends Control {
	private EntityType type;
	private ListSelectedRow sel;
	public BillList(String key, String entity) { super(key); type = new EntityType(entity); }
	public EntityType getEntityType() { return type; }
	public ListSelectedRow getCurrentSelectedRowInfo() { return sel; }
	public void select(Object pk) { sel = new ListSelectedRow(pk); }
}
