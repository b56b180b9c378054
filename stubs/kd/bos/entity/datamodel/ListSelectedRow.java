// Stand-in for the host platform.
package kd.bos.entity.datamodel;
public class ListSelectedRow {
	private Object pk;
	public ListSelectedRow(Object pk) { this.pk = pk; }
	public Object getPrimaryKeyValue() { return pk; }
}
