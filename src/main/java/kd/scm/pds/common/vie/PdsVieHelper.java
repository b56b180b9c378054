/*
 * Drives the hall form from stored data. It copies bidding parameters from the project into the
 * hall head and starts the auto-refresh and round countdown controls. It also writes the
 * supplier's online record and builds the parameter map for opening a hall from a quote bill. Both
 * countdowns go through one private helper that does nothing on forms lacking the control. The
 * online record is keyed by project, supplier and round text, so each round has its own row.
 */
package kd.scm.pds.common.vie;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Hall helpers: parameters, countdowns, the supplier's online record, the quote bill's hall params. */
public class PdsVieHelper {
    /** Project (hall field viebill) pattern, ratio, difference and refresh seconds into the hall. */
    public static void setVieParameter(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject project = model.getDataEntity().getDynamicObject("viebill");
        // With no viebill set, the hall fields keep their current values.
        if (project == null) {
            return;
        }
        model.setValue("viepattern", project.getString("viepattern"));
        model.setValue("vieratio", project.getBigDecimal("vieratio"));
        model.setValue("viediffer", project.getBigDecimal("viediffer"));
        model.setValue("tndrefreshtimes", project.getInt("refreshtimes"));
    }

    public static void setAutoRefreshTimes(IFormView view, int seconds) {
        start(view, "autorefresh_cd", seconds);
    }

    /** Round countdown: seconds from now to the project's vieenddate (0 when past or unset). */
    public static void setRestOfTime(PdsVieContext context) {
        DynamicObject project = context.getProject();
        Date end = project == null ? null : project.getDate("vieenddate");
        // Example: an end 90,500 ms after now gives 90 seconds, because integer division
        // truncates; a past end gives a negative value that is clamped to 0 below.
        long rest = end == null ? 0 : (end.getTime() - TimeServiceHelper.now().getTime()) / 1000;
        start(context.getView(), "countdownap", (int) Math.max(0, rest));
    }

    private static void start(IFormView view, String key, int seconds) {
        CountDown countDown = view.getControl(key);
        // Forms without this countdown control are left untouched.
        if (countDown == null) {
            return;
        }
        countDown.setDuration(seconds);
        countDown.start();
    }

    /**
     * Online record: entity tnd_vieonline (project id, supplier id, turns text, onlinestatus = a time while online,
     * "0" once gone).
     */
    public static void setSupplierOnlineStatus(PdsVieContext context, String value, boolean isRefresh) {
        QFilter filter = new QFilter("project", "=", context.getProjectId())
                .and("supplier", "=", context.getSupplierId())
                .and("turns", "=", context.getTurns());
        DynamicObject row = BusinessDataServiceHelper.loadSingle("tnd_vieonline", "id,onlinestatus", filter.toArray());
        if (row == null) {
            // A refresh only updates an existing row, so only a non-refresh call creates the
            // record.
            if (isRefresh) {
                return;
            }
            row = BusinessDataServiceHelper.newDynamicObject("tnd_vieonline");
            row.set("project", context.getProjectId());
            row.set("supplier", context.getSupplierId());
            row.set("turns", context.getTurns());
        }
        // The value is stored as given; callers choose between a time text and "0".
        row.set("onlinestatus", value);
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /** Hall params of a competing quote bill (iscompete), else null. */
    public static Map<String, Object> getQuoteBillMap(long quoteBillId) {
        DynamicObject bill = quoteBillId == 0 ? null
                : BusinessDataServiceHelper.loadSingle(quoteBillId, "tnd_quotebill");
        // Callers receive null for missing, non-competing or project-less bills and must handle
        // it.
        if (bill == null || !bill.getBoolean("iscompete") || bill.getLong("project") == 0) {
            return null;
        }
        int turns = bill.getInt("project.vieturns");
        Map<String, Object> map = new HashMap<>();
        map.put("billid", quoteBillId);
        map.put("projectid", bill.getLong("project"));
        map.put("supplierid", bill.getLong("supplier"));
        map.put("vieturns", turns);
        // The round goes in both as a number and as text, matching the String round that
        // PdsVieContext keeps.
        map.put("turns", String.valueOf(turns));
        return map;
    }
}
