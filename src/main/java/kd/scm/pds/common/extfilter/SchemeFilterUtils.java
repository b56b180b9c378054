package kd.scm.pds.common.extfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Picks a configured scheme row by its field values. */
public class SchemeFilterUtils {

    /**
     * template id of the first schemeEntity row whose fields equal every param, 0 if none
     */
    public static long getFirstSchemeId(DynamicObject bill, String schemeEntity, Map<String, Object> params) {
        // pds_tplconfig_filter rows: biznode (pds_biznode), sourcetype (link, compared by id), template (pds_template)
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // a key names the row's field path; biznodebizobject stands for biznode.bizobject (the node's bill entity)
            String path = "biznodebizobject".equals(param.getKey()) ? "biznode.bizobject" : param.getKey();
            filters.add(new QFilter(path, "=", param.getValue()));
        }
        DynamicObject row = QueryServiceHelper.queryOne(schemeEntity, "template.id", filters.toArray(new QFilter[0]));
        return row == null ? 0L : row.getLong("template.id");
    }
}
