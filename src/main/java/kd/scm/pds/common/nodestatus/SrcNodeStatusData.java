package kd.scm.pds.common.nodestatus;

/** One flow node's result: the node's bill entity, the suppliers' bill (0 if none), node name and status. */
public class SrcNodeStatusData {

    private final String entityName;
    private final long billId;
    private final String nodeName;
    // A not started, B processing, C processed, D closed (ProcessStatusEnums)
    private final String bizStatus;

    public SrcNodeStatusData(String entityName, long billId, String nodeName, String bizStatus) {
        this.entityName = entityName;
        this.billId = billId;
        this.nodeName = nodeName;
        this.bizStatus = bizStatus;
    }

    public String getEntityName() {
        return entityName;
    }

    public long getBillId() {
        return billId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getBizStatus() {
        return bizStatus;
    }
}
