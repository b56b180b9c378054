// Stand-in for the host platform.
package kd.bos.servicehelper;
import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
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
			// an attachment already stored for this bill and panel (same uid) is replaced, not added again
			DynamicObject old = QueryServiceHelper.queryOne("bos_attachment", "id", new QFilter("finterid", "=", String.valueOf(pk))
					.and("fbilltype", "=", formId).and("fattachmentpanel", "=", panelKey).and("uid", "=", m.get("uid")).toArray());
			if (old != null && m.get("uid") != null) r.set("id", old.getPkValue());
			MemoryStore.save(r);
		}
	}
}
