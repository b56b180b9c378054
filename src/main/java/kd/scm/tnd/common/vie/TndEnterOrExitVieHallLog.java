/*
 * Extension step that appends one operation log row each time a supplier enters or leaves the
 * bidding hall. The context is cast to PdsVieContext without a check, so it must be one. Every
 * handle type other than "exit", null included, is logged as "enter".
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * Hall enter/exit log: a tnd_bizoperatelog row (project id, entitykey, turns, supplier id, operatetype "enter"
 * for handle type "initial" / "exit" for "exit", operatetime).
 */
public class TndEnterOrExitVieHallLog implements IExtendPlugin {
    @Override
    public void process(ExtPluginContext context) {
        PdsVieContext vieContext = (PdsVieContext) context;
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("tnd_bizoperatelog");
        log.set("project", vieContext.getProjectId());
        log.set("entitykey", "src_competebill");
        log.set("turns", vieContext.getTurns());
        log.set("supplier", vieContext.getSupplierId());
        log.set("operatetype", "exit".equals(vieContext.getHandleType()) ? "exit" : "enter");
        // The time comes from the platform's server clock, the same source the hall countdowns
        // use.
        log.set("operatetime", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[] {log});
    }
}
