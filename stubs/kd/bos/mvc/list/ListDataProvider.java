// Stand-in for the host platform.
package kd.bos.mvc.list;
import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
public class ListDataProvider {
	private String entity;
	private List<QFilter> fs = new ArrayList<>();
	// host part
	public void setEntityId(String e) { entity = e; }
	public void setQFilters(List<QFilter> f) { fs = f; }
	public DynamicObjectCollection getData(int start, int limit) {
		DynamicObjectCollection c = new DynamicObjectCollection(new DynamicObjectType(entity), null);
		// Rows come back unsorted, in stored order, as shallow copies that share their entry
		// collections with the in-memory store rather than being read fresh.
		MemoryStore.find(entity, fs.toArray(new QFilter[0])).stream().skip(start).limit(limit).forEach(r -> c.add(MemoryStore.copy(r, false)));
		return c;
	}
}
