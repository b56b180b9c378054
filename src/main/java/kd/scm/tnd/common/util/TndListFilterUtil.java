package kd.scm.tnd.common.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/** Invitation and agent filters of the tender lists and the project flow. */
public class TndListFilterUtil {

    /**
     * records on the context whether the project needs invitation and whether the context's suppliers confirmed
     * its letter
     */
    public static void isConfirm(DynamicObject projectObj, SrcNodeStatusContext context) {
        // tnd_project: srctypeid links a source type with boolean isneedinvite; the project's own isneedinvite "2"
        // also asks for it
        boolean needInvite = projectObj.getBoolean("srctypeid.isneedinvite")
                || "2".equals(projectObj.getString("isneedinvite"));
        context.setNeedInvite(needInvite);
        if (needInvite) {
            QFilter filter = getConfirmedFilter(context.getSupplierType(), context.getSupplierList());
            filter.and("project", "=", projectObj.getLong("id"));
            context.setConfirmed(QueryServiceHelper.exists("tnd_inviteletter", filter.toArray()));
        }
    }

    /**
     * control type "1" or unset shows every bill; any other hides bills entered by a purchase agent (ispuragent "1")
     */
    public static QFilter getAgentFilter(String controlType) {
        if (StringUtils.isBlank(controlType) || "1".equals(controlType)) {
            return null;
        }
        return new QFilter("ispuragent", "!=", "1");
    }

    /**
     * ids of the projects whose invitation letter the current user's suppliers confirmed
     */
    public static Set<Long> getProjectByIsConfirm() {
        String supType = SupplierUtil.getSupType(null);
        QFilter filter = getConfirmedFilter(supType, PdsCommonUtils.getSupplierByUserOfBizPartner());
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("tnd_inviteletter", "project.id", filter.toArray())) {
            ids.add(row.getLong("project.id"));
        }
        return ids;
    }

    /**
     * tnd_inviteletter rows of these suppliers with cfmstatus B (confirmed)
     */
    private static QFilter getConfirmedFilter(String supType, List<Long> supplierIds) {
        QFilter filter = new QFilter(SupplierUtil.getSupProBySupType(supType) + ".id", "in", supplierIds);
        return filter.and("cfmstatus", "=", "B");
    }
}
