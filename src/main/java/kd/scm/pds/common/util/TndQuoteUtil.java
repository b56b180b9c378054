/*
 * Builds a query filter matching records whose project and supplier ids equal those on the open
 * form's data entity.
 */
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class TndQuoteUtil {

    /** project and supplier of the open bill */
    public static QFilter getProjectAndSupplierFilter(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        return new QFilter("project", "=", bill.getLong("project.id"))
                .and("supplier", "=", bill.getLong("supplier.id"));
    }
}
