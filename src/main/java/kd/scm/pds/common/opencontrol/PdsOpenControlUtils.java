/*
 * Tells whether a bill's supplier still has an unprocessed task in the bill's project, by checking
 * the tnd_supencryptdetail rows of that project and supplier.
 */
package kd.scm.pds.common.opencontrol;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;

public class PdsOpenControlUtils {

    /** a tnd_supencryptdetail row of the bill's project and supplier whose bizstatus is not C (processed) */
    public static Boolean isExistsSupUnProcessTask(DynamicObject bill) {
        long projectId = bill.getLong("project.id");
        long supplierId = bill.getLong("supplier.id");
        // A bill without a project or a supplier counts as having no open task, and the query is
        // skipped.
        if (projectId == 0 || supplierId == 0) {
            return false;
        }
        // A row in any status other than "C", including "D", counts as open.
        QFilter filter = new QFilter("project", "=", projectId).and("supplier", "=", supplierId)
                .and("bizstatus", "!=", ProcessStatusEnums.PROCESSED.getValue());
        return QueryServiceHelper.exists("tnd_supencryptdetail", filter.toArray());
    }
}
