// Stand-in for the host platform.
package kd.bos.servicehelper;
import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
public class AttachmentServiceHelper {
	public static void upload(String formId, Object pk, String panelKey, List<Map<String, Object>> attachments) {
		for (Map<String, Object> m : attachments) {
			DynamicObject r = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
			r.set("finterid", String.valueOf(pk));
			r.set("fbilltype", formId);
			r.set("fattachmentpanel", panelKey);
			r.set("fattachmentname", m.get("name"));
			r.set("url", m.get("url"));
			r.set("uid", m.get("uid"));
			MemoryStore.save(r);
		}
	}
}
