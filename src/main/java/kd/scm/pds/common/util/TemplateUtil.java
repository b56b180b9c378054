package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Bill templates (pds_template): biznode (pds_biznode), isdefault, entry entryentity with entrykey and
 * entryfields.
 */
public class TemplateUtil {

    /** sets the bill's template to the default pds_template of the node whose bizobject is bizNode */
    public static void setDefaultTemplate(IDataModel model, String bizNode) {
        QFilter filter = new QFilter("biznode.bizobject", "=", bizNode).and("isdefault", "=", Boolean.TRUE);
        DynamicObject tpl = QueryServiceHelper.queryOne("pds_template", "id", filter.toArray());
        if (tpl != null) {
            model.setValue("template", tpl.getLong("id"));
        }
    }

    /**
     * Copies the source's rows of each entry the target's template lists (entrykey), with the fields it
     * names (entryfields, comma-separated).
     */
    public static void createTplEntryData(DynamicObject source, DynamicObject target, boolean clear) {
        DynamicObject tpl = target.getDynamicObject("template");
        if (source == null || tpl == null || tpl.getDynamicObjectCollection("entryentity") == null) {
            return;
        }
        for (DynamicObject tplEntry : tpl.getDynamicObjectCollection("entryentity")) {
            String key = tplEntry.getString("entrykey");
            DynamicObjectCollection from = source.getDynamicObjectCollection(key);
            if (from == null) {
                continue;
            }
            DynamicObjectCollection to = target.getDynamicObjectCollection(key);
            if (to == null) {
                to = new DynamicObjectCollection(new DynamicObjectType(key), target);
                target.set(key, to);
            } else if (clear) {
                to.clear();
            }
            String[] fields = StringUtils.split(StringUtils.defaultString(tplEntry.getString("entryfields")), ',');
            for (DynamicObject row : from) {
                DynamicObject copy = to.addNew();
                for (String field : fields) {
                    copy.set(field, row.get(field));
                }
            }
        }
    }
}
