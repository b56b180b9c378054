// Stand-in for the host platform.
package kd.bos.dataentity.entity;
import java.util.*;
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private DynamicObjectType type;
	public DynamicObjectCollection() {}
	public DynamicObjectCollection(DynamicObjectType type, Object parent) { this.type = type; }
	public DynamicObjectCollection(DynamicObjectType type, Object parent, List<DynamicObject> rows) { this(type, parent); addAll(rows); }
	public DynamicObjectType getDynamicObjectType() { return type; }
	public DynamicObject addNew() { DynamicObject o = new DynamicObject(type); add(o); return o; }
}
