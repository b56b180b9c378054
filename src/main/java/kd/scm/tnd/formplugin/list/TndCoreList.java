/*
 * Adds the list's row filters before each query, choosing between a supplier-side and a
 * purchaser-side set of conditions. The supplier side applies when the app counts as tender for
 * the current user type and none of the three custom parameters `ispuragent`, `isfeeagent` or
 * `ispuraptitude` is true. It restricts rows to the user's business-partner suppliers and supplier
 * users, plus an agent condition on tender and quote bills. Otherwise the purchaser side builds
 * one agent condition from the custom parameters or the entity name, then joins it with the
 * configured external filter scheme. The final filter list is logged.
 */
package kd.scm.tnd.formplugin.list;

import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.tnd.common.util.TndListFilterUtil;

public class TndCoreList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The agent control type comes from a system parameter as a string, with "1" given to
        // `object2String` as the fallback; it shapes the supplier-side agent filter and, on the
        // purchaser side, the `ispuragent` case.
        String controlType = PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "agentcontroltype"), "1");

        BillList list = this.getView().getControl("billlistap");
        String entityName = list.getEntityType().getName();
        List<QFilter> qFilters = e.getQFilters();

        boolean isPurAgent = PdsCommonUtils
                .object2Boolean(PdsCommonUtils.getCustomParamValue(this.getView(), "ispuragent"));
        boolean isFeeAgent = PdsCommonUtils
                .object2Boolean(PdsCommonUtils.getCustomParamValue(this.getView(), "isfeeagent"));
        boolean isPurAptitude = PdsCommonUtils
                .object2Boolean(PdsCommonUtils.getCustomParamValue(this.getView(), "ispuraptitude"));

        boolean isTnd = PdsCommonUtils.isTnd(this.getView().getFormShowParameter().getAppId(),
                RequestContext.get().getUserType());

        // Any one agent flag set forces the purchaser branch, even inside the tender app.
        if (isTnd && !isPurAgent && !isFeeAgent && !isPurAptitude) {
            //供应商端
            String supType = SupplierUtil.getSupType(null);

            String filterSupPro = SupplierUtil.getSupProBySupType(supType);
            // `filterSupPro` is the supplier property picked for the supplier type, so the filter
            // reads, for example, `<property>.id in <supplier ids>`.
            qFilters.add(new QFilter(filterSupPro + "." + "id", "in", PdsCommonUtils.getSupplierByUserOfBizPartner()));
            if ("tnd_tenderbill".equals(entityName) || "tnd_quotebill".equals(entityName)) {
                // `getAgentFilter` may return null, and then no agent condition is added.
                QFilter agentFilter = TndListFilterUtil.getAgentFilter(controlType);
                if (null != agentFilter) {
                    qFilters.add(agentFilter);
                }
            }
            Set<Long> supplierUserIds = SupplierUtil.getSupplierUserIdsByCurrUserId();
            QFilter userFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser", supplierUserIds);
            qFilters.add(userFilter);
        } else {
            //采购端
            QFilter agentFilter = null;
            if (isPurAgent) {
                agentFilter = new QFilter("ispuragent", "=", "1");
                // Control type "3" also excludes rows whose `origin` is "2"; other control types
                // keep them.
                if ("3".equals(controlType)) {
                	agentFilter.and(new QFilter("origin","!=","2"));
                }
                
            } else if (isFeeAgent) {
                agentFilter = new QFilter("isfeeagent", "=", "1");
            } else if (isPurAptitude) {
                agentFilter = new QFilter("ispuraptitude", "=", "1");
            } else {
                // With no flag set, the condition follows the entity. Entities not named here
                // leave `agentFilter` null at this point.
                if ("tnd_tenderbill".equals(entityName) || "tnd_quotebill".equals(entityName)) {
                    agentFilter = new QFilter("ispuragent", "=", "1");
                } else if ("tnd_payment".equals(entityName)) {
                    agentFilter = new QFilter("isfeeagent", "=", "1");
                } else if ("tnd_aptitude_pur".equals(entityName)) {
                    agentFilter = new QFilter("ispuraptitude", "=", "1");
                }
            }
            // 报名单的询比价包不显示有单子的
            if ("tnd_quotebill".equals(entityName)) {
                // For example, `tnd_quotebill` with no flags ends up as `ispuragent = 1` and
                // `iscompete = 0`.
                if (null != agentFilter) {
                    agentFilter.and(new QFilter("iscompete", "=", "0"));
                } else {
                    agentFilter = new QFilter("iscompete", "=", "0");
                }
            }
            // 加上配置中心设置的过滤条件

            String number = PdsCommonUtils.buildString(entityName, "_agent_filter");
            // 执行外部过滤方案插件
            QFilter extFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", number, this.getView(), null);
            // 追加基类条件
            if (null != extFilter) {
                // The external scheme is looked up by number `<entity>_agent_filter`. It is AND-ed
                // with any agent condition, or used alone when there is none.
                if (null != agentFilter) {
                    agentFilter.and(extFilter);
                } else {
                    agentFilter = extFilter;
                }
            }
            // When nothing applies, no purchaser-side condition is added and the list keeps only
            // the base filters.
            if (null != agentFilter) {
                qFilters.add(agentFilter);
            }
        }

        // The log records the four flags and the final filters so the chosen branch can be traced.
        String message = PdsCommonUtils.buildString("isTnd:", isTnd, " isPurAgent:", isPurAgent, " isFeeAgent:", isFeeAgent,
                " isPurAptitude:", isPurAptitude, " qfilters:", qFilters.toString());
        BizLog.log(message);
    }

}
