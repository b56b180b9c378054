// Stand-in for the host platform: in-memory rows, files and app parameters (host part).
package kd.bos.orm;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import kd.bos.dataentity.entity.*;
import kd.bos.orm.query.QFilter;
public final class MemoryStore {
	public static final Map<String, List<DynamicObject>> DATA = new ConcurrentHashMap<>();
	public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	public static final Map<String, Object> PARAMS = new HashMap<>();
	private static final AtomicLong SEQ = new AtomicLong(100000);
	public static void reset() { DATA.clear(); FILES.clear(); PARAMS.clear(); }
	public static List<DynamicObject> rows(String entity) { return DATA.computeIfAbsent(entity, k -> new CopyOnWriteArrayList<>()); }
	public static List<DynamicObject> find(String entity, QFilter[] fs) {
		return rows(entity).stream().filter(r -> fs == null || Arrays.stream(fs).allMatch(f -> f == null || f.test(r))).toList();
	}
	// stores or replaces by id; id 0/null (also of entry rows) gets a new unique long
	public static void save(DynamicObject o) {
		ids(o);
		List<DynamicObject> l = rows(o.getDynamicObjectType().getName());
		for (int i = 0; i < l.size(); i++) if (QFilter.cmp(l.get(i).getPkValue(), o.getPkValue()) == 0) { l.set(i, o); return; }
		l.add(o);
	}
	private static void ids(DynamicObject o) {
		long id = o.getLong("id");
		o.set("id", id == 0 ? SEQ.incrementAndGet() : id);
		for (Object v : o.values().values()) {
			if (v instanceof DynamicObjectCollection c) {
				for (DynamicObject r : c) {
					if (r.getLong("id") == 0) {
						ids(r);
					}
				}
			}
		}
	}
	// same type and values; deep also copies collections row by row (links stay references)
	public static DynamicObject copy(DynamicObject o, boolean deep) {
		DynamicObject n = new DynamicObject(o.getDynamicObjectType());
		o.values().forEach((k, v) -> {
			if (deep && v instanceof DynamicObjectCollection c) {
				DynamicObjectCollection c2 = new DynamicObjectCollection(c.getDynamicObjectType(), n);
				c.forEach(r -> c2.add(copy(r, true)));
				v = c2;
			}
			n.set(k, v);
		});
		return n;
	}
}
