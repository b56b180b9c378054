package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;

/** Supplier type (bd_supplier / src_supplier) and the current user's supplier users. */
public class SupplierUtil {

    /**
     * Parameter "suppliertype" of the app (default app 0DUM2+6E41IA): missing, empty or bd_supplier ->
     * bd_supplier.
     */
    public static String getSupType(String appId) {
        Object value = ParamUtil.getParamObj(appId == null ? "0DUM2+6E41IA" : appId, "suppliertype");
        boolean isBdSupplier = value == null || "".equals(value.toString()) || "bd_supplier".equals(value.toString());
        return isBdSupplier ? "bd_supplier" : "src_supplier";
    }

    /** property of a bill that leads to its bd_supplier */
    public static String getSupProBySupType(String supType) {
        return "src_supplier".equals(supType) ? "supplier.supplier" : "supplier";
    }

    public static DynamicObject getBdSupplier(DynamicObject supplier, String supType) {
        return supplier != null && "src_supplier".equals(supType) ? supplier.getDynamicObject("supplier") : supplier;
    }

    /** rows whose supplier (by the app's supplier type) is one of the current user's suppliers */
    public static QFilter getUserSupplierFilter() {
        return new QFilter(getSupProBySupType(getSupType(null)) + ".id", "in",
                PdsCommonUtils.getSupplierByUserOfBizPartner());
    }

    /** users of the same business partners as the current user */
    public static Set<Long> getSupplierUserIdsByCurrUserId() {
        Set<Long> ids = new HashSet<>();
        QFilter filter = new QFilter("bizpartner", "in", PdsCommonUtils.getBizPartnerIds());
        for (DynamicObject row : QueryServiceHelper.query("bd_bizpartneruser", "user.id", filter.toArray())) {
            ids.add(row.getLong("user.id"));
        }
        return ids;
    }
}
