// Stand-in for the host platform.
package kd.bos.servicehelper.parameter;
import kd.bos.orm.MemoryStore;
public class SystemParamServiceHelper {
	public static Object getAppParameter(String appId, String key) { return MemoryStore.PARAMS.get(appId + "|" + key); }
	public static void setAppParameter(String appId, String key, Object value) {
		MemoryStore.PARAMS.put(appId + "|" + key, value);
	}
}
