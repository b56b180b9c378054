// Stand-in for the host platform.
package kd.bos.servicehelper.operation;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
public class SaveServiceHelper {
	public static DynamicObject[] save(DynamicObject[] objs) {
		// The passed objects themselves are stored, so later edits to them change the stored data.
		for (DynamicObject o : objs) MemoryStore.save(o);
		return objs;
	}
}
