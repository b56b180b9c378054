package kd.scm.tnd.service;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.SupplierUtil;

/** Bill look-ups for the supplier's to-do card. */
public class TndBillServiceImpl {

    /**
     * ids of the entity's rows whose supplier is one of the current user's suppliers
     */
    public Set<Long> getDataByQueryPlugin(String entity) {
        Set<Long> ids = new HashSet<>();
        QFilter[] supplierFilters = SupplierUtil.getUserSupplierFilter().toArray();
        for (DynamicObject row : QueryServiceHelper.query(entity, "id", supplierFilters)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
