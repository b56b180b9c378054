// Stand-in for the host platform.
package kd.bos.servicehelper;
import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
public class QueryServiceHelper {
	public static boolean exists(String entity, QFilter[] fs) { return !MemoryStore.find(entity, fs).isEmpty(); }
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] fs) { return query(entity, fields, fs, null); }
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] fs, String orderBy) {
		List<DynamicObject> l = new ArrayList<>(MemoryStore.find(entity, fs));
		if (orderBy != null && !orderBy.isBlank()) { // "field" or "field desc"
			String[] w = orderBy.trim().split("\\s+");
			Comparator<DynamicObject> c = (a, b) -> QFilter.cmp(a.get(w[0]), b.get(w[0]));
			l.sort(w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? c.reversed() : c);
		}
		return new DynamicObjectCollection(new DynamicObjectType(entity), null, l);
	}
	public static DynamicObject queryOne(String entity, String fields, QFilter[] fs) {
		List<DynamicObject> l = MemoryStore.find(entity, fs);
		return l.isEmpty() ? null : l.get(0);
	}
}
