package kd.scm.pds.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

/** Picks the status handler for the context's current flow node. */
public class SrcNodeStatusHandlerFactory {

    /**
     * a node whose biznode.bizobject names a bill entity gets the handler, any other none
     */
    public static SrcNodeStatusHandler getStrategyInstance(SrcNodeStatusContext context) {
        DynamicObject node = context.getNodeObj();
        if (node == null || StringUtils.isBlank(node.getString("biznode.bizobject"))) {
            return null;
        }
        return new SrcNodeStatusHandler();
    }
}
