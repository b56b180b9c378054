package kd.scm.pds.common.extfilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.SupplierUtil;

/** Scheme tnd_project: projects to which the user's suppliers hold an invitation letter. */
public class TndProjectExtFilter implements IExtFilterPlugin {

    /**
     * the entity whose rows link project and supplier
     */
    protected String getBillEntity() {
        return "tnd_inviteletter";
    }

    @Override
    public QFilter getQFilter(IFormView view, Map<String, Object> params) {
        Set<Long> ids = new HashSet<>();
        String billEntity = getBillEntity();
        QFilter[] supplierFilters = SupplierUtil.getUserSupplierFilter().toArray();
        for (DynamicObject row : QueryServiceHelper.query(billEntity, "project.id", supplierFilters)) {
            ids.add(row.getLong("project.id"));
        }
        return new QFilter("id", "in", ids);
    }
}
