// Stand-in for the host platform.
package kd.bos.servicehelper;
import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
public class QueryServiceHelper {
	public static boolean exists(String entity, QFilter[] fs) { return !MemoryStore.find(entity, fs).isEmpty(); }
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] fs) { return query(entity, fields, fs, null); }
	/**
	 * The fields argument is ignored, so whole stored rows come back, and orderBy takes one field,
	 * ascending only.
	 */
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] fs, String orderBy) {
		List<DynamicObject> l = new ArrayList<>(MemoryStore.find(entity, fs));
		if (orderBy != null && !orderBy.isBlank()) { // ascending by one field
			String field = orderBy.trim();
			l.sort((a, b) -> QFilter.cmp(a.get(field), b.get(field)));
		}
		return new DynamicObjectCollection(new DynamicObjectType(entity), null, l);
	}
	public static DynamicObject queryOne(String entity, String fields, QFilter[] fs) {
		List<DynamicObject> l = MemoryStore.find(entity, fs);
		return l.isEmpty() ? null : l.get(0);
	}
}
