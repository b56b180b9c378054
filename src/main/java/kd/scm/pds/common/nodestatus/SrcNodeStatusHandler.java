package kd.scm.pds.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.SupplierUtil;

/** Sets a flow node's status from the suppliers' bill of the node's entity for the project. */
public class SrcNodeStatusHandler {

    private static final String INVITE_ENTITY = "tnd_inviteletter";
    private static final String INVITE_NODE = "34";

    /**
     * bills link project and supplier; billstatus A saved, B submitted, C audited; tnd_inviteletter cfmstatus
     * A waiting, B confirmed, C refused
     */
    public void nodeStatusHandle(SrcNodeStatusContext context) {
        DynamicObject node = context.getNodeObj();
        String entity = node.getString("biznode.bizobject");
        boolean invite = INVITE_ENTITY.equals(entity);
        String statusField = invite ? "cfmstatus" : "billstatus";
        DynamicObject bill = null;
        // while the project needs invitation and the suppliers confirmed no letter, nodes after the invitation stay A
        if (!context.isInvitePassed() || !context.isNeedInvite() || context.isConfirmed()) {
            QFilter filter = new QFilter("project", "=", context.getProjectId());
            String supPro = SupplierUtil.getSupProBySupType(context.getSupplierType());
            filter.and(supPro + ".id", "in", context.getSupplierList());
            if (context.getExtFilter() != null) {
                filter.and(context.getExtFilter().copy());
            }
            bill = QueryServiceHelper.queryOne(entity, "id," + statusField, filter.toArray());
        }
        String status = bill == null ? "A" : getStatus(bill.getString(statusField), invite);
        if (INVITE_NODE.equals(node.getString("biznode.number"))) {
            context.setInvitePassed(true);
        }
        context.setBizStatus(status);
        long billId = bill == null ? 0L : bill.getLong("id");
        context.getNodeList().add(new SrcNodeStatusData(entity, billId, node.getString("biznode.name"), status));
    }

    /**
     * letter: A -> B, B -> C, C -> D; bill: saved -> B, submitted or audited -> C
     */
    private String getStatus(String value, boolean invite) {
        if (invite) {
            if ("B".equals(value)) {
                return "C";
            } else if ("C".equals(value)) {
                return "D";
            } else {
                return "B";
            }
        }
        return "B".equals(value) || "C".equals(value) ? "C" : "B";
    }
}
