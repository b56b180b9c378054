package kd.scm.pds.common.nodestatus;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** State shared by the node handlers of one project's flow; carries no thread-bound data. */
public class SrcNodeStatusContext {

    private long projectId;
    // bd_supplier ids of the current user's business partners
    private List<Long> supplierList;
    // bd_supplier or src_supplier: picks the bills' supplier property
    private String supplierType;
    private List<SrcNodeStatusData> nodeList;
    // current flow-node row: its biznode links pds_biznode (number, name, bizobject)
    private DynamicObject nodeObj;
    private int nodeSeq;
    // extra condition on the node bills, may be null
    private QFilter extFilter;
    private DynamicObjectCollection rows;
    private String bizStatus;
    // set by TndListFilterUtil.isConfirm: the project needs invitation / the suppliers confirmed their letter
    private boolean needInvite;
    private boolean confirmed;
    // set once the invitation node (biznode.number "34") has been handled
    private boolean invitePassed;

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public List<Long> getSupplierList() {
        return supplierList;
    }

    public void setSupplierList(List<Long> supplierList) {
        this.supplierList = supplierList;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public List<SrcNodeStatusData> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<SrcNodeStatusData> nodeList) {
        this.nodeList = nodeList;
    }

    public DynamicObject getNodeObj() {
        return nodeObj;
    }

    public void setNodeObj(DynamicObject nodeObj) {
        this.nodeObj = nodeObj;
    }

    public void setNodeSeq(int nodeSeq) {
        this.nodeSeq = nodeSeq;
    }

    public QFilter getExtFilter() {
        return extFilter;
    }

    public void setExtFilter(QFilter extFilter) {
        this.extFilter = extFilter;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public boolean isNeedInvite() {
        return needInvite;
    }

    public void setNeedInvite(boolean needInvite) {
        this.needInvite = needInvite;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isInvitePassed() {
        return invitePassed;
    }

    public void setInvitePassed(boolean invitePassed) {
        this.invitePassed = invitePassed;
    }
}
