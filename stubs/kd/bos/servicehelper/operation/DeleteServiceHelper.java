// Stand-in for the host platform.
package kd.bos.servicehelper.operation;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
public class DeleteServiceHelper {
	public static int delete(String entity, QFilter[] fs) {
		List<DynamicObject> l = MemoryStore.find(entity, fs);
		MemoryStore.rows(entity).removeAll(l);
		return l.size();
	}
}
