package kd.scm.tnd.service;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/** Bill look-ups for the supplier's to-do card. */
public class TndBillServiceImpl {

    // ids of the entity's rows whose supplier is one of the current user's suppliers
    public Set<Long> getDataByQueryPlugin(String entity) {
        String supPro = SupplierUtil.getSupProBySupType(SupplierUtil.getSupType(null));
        QFilter filter = new QFilter(supPro + ".id", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "id", filter.toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
