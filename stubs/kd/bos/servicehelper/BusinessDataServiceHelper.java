// Stand-in for the host platform.
package kd.bos.servicehelper;
import kd.bos.dataentity.entity.*;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
public class BusinessDataServiceHelper {
	/**
	 * The fields argument is ignored, and the stored row itself comes back rather than a freshly
	 * loaded copy.
	 */
	public static DynamicObject loadSingle(String entity, String fields, QFilter[] fs) { return QueryServiceHelper.queryOne(entity, fields, fs); }
	public static DynamicObject loadSingle(Object pk, String entity) { return QueryServiceHelper.queryOne(entity, "id", new QFilter("id", "=", pk).toArray()); }
	public static DynamicObject[] load(String entity, String fields, QFilter[] fs) { return MemoryStore.find(entity, fs).toArray(new DynamicObject[0]); }
	public static DynamicObject newDynamicObject(String entity) {
		DynamicObject o = new DynamicObject(new DynamicObjectType(entity));
		o.set("id", 0L);
		return o;
	}
}
