/*
 * Moves attachment uploads from temporary to permanent file storage, and fills an attachment panel
 * with the files stored against quote bills. Both work on attachment maps that carry name and url;
 * the panel binding also adds uid.
 */
package kd.scm.pds.common.attach;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AttachmentUtils {

    /** temporary uploads are stored under "tnd/attachment/<uuid>/<name>"; the map's url becomes the stored one */
    public static void convertTempAttachments(List<Map<String, Object>> attachments) {
        // Entries are changed in place; those without a url, or whose url is already permanent,
        // are left as they are.
        for (Map<String, Object> att : attachments) {
            String url = (String) att.get("url");
            if (url == null || !FileServiceFactory.isTemp(url)) {
                continue;
            }
            // Each file gets a fresh UUID folder, so equal names stay apart: two uploads named
            // spec.pdf land in different paths.
            String path = "tnd/attachment/" + UUID.randomUUID() + "/" + att.get("name");
            att.put("url", FileServiceFactory.upload(path, FileServiceFactory.read(url)));
        }
    }

    /** binds the bos_attachment rows of panel attachKey of the tnd_quotebill bills matching filter */
    public static void setQuoteBillAttachment(IFormView view, QFilter filter, String panelKey, String attachKey) {
        AttachmentPanel panel = view.getControl(panelKey);
        // Without the panel there is nothing to bind, so no query runs.
        if (panel == null) {
            return;
        }
        Set<String> billIds = new HashSet<>();
        for (DynamicObject bill : QueryServiceHelper.query("tnd_quotebill", "id", filter.toArray())) {
            // Ids are collected as strings and deduplicated before they go into the finterid
            // condition.
            billIds.add(String.valueOf(bill.getLong("id")));
        }
        // Only attachments of quote bills filed under the given panel key are taken, so files of
        // the same bills held in another panel stay out.
        QFilter attachFilter = new QFilter("finterid", "in", billIds).and("fbilltype", "=", "tnd_quotebill")
                .and("fattachmentpanel", "=", attachKey);
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_attachment", "fattachmentname,url,uid",
                attachFilter.toArray())) {
            Map<String, Object> att = new HashMap<>();
            att.put("name", row.getString("fattachmentname"));
            att.put("url", row.getString("url"));
            att.put("uid", row.getString("uid"));
            data.add(att);
        }
        panel.bindData(data);
    }
}
