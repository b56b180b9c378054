/*
 * Copies a supplier's previous-round prices into the bidding hall grid. The round and supplier
 * come from the view's custom parameters. Two queries with the same filter shape, differing only
 * in round, build a map from current line id to material and a map from material to last price.
 * Each grid row is then resolved from purlistid to material to last price, and its price, amount
 * and ischanged flag are set. A tip is shown when no row changed.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import static kd.scm.pds.common.util.SrcCalImpl.dec;

/** Quote line (src_purlistf7) helpers for the bidding hall. */
public class PdsPurlistUtils {
    /**
     * The supplier's prices of the previous round (same material) into the hall rows, amounts recalculated, rows
     * marked changed.
     */
    public static void updateLastPrice(IFormView view, DynamicObject project) {
        // A missing round parameter defaults to "1", and non-numeric text also falls back to 1, so
        // the copy is skipped and only the tip is shown.
        String turnsText = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(view, "vieturns"), "1");
        int turns = NumberUtils.toInt(turnsText, 1);
        long supplier = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "supplierid"));
        int changedCount = 0;
        if (project != null && turns > 1) {
            Map<Long, Long> material = new HashMap<>();
            QFilter[] currentFilters = lines(project, supplier, turns);
            for (DynamicObject line : QueryServiceHelper.query("src_purlistf7", "id,material", currentFilters)) {
                material.put(line.getLong("id"), line.getLong("material"));
            }
            Map<Long, BigDecimal> last = new HashMap<>();
            QFilter[] lastFilters = lines(project, supplier, turns - 1);
            for (DynamicObject line : QueryServiceHelper.query("src_purlistf7", "material,price", lastFilters)) {
                // If the previous round holds several lines for one material, the last one read
                // wins because put overwrites.
                last.put(line.getLong("material"), dec(line.get("price")));
            }
            IDataModel model = view.getModel();
            for (int i = 0; i < model.getEntryRowCount("entryentity"); i++) {
                // A row whose line is not in the current round, or whose material had no previous
                // line, resolves to null and is skipped.
                BigDecimal price = last.get(material.get(PdsCommonUtils.object2Long(model.getValue("purlistid", i))));
                if (price == null) {
                    continue;
                }
                model.setValue("price", price, i);
                // Example: a last price of 12.5 with qty 4 gives amount 50.0.
                model.setValue("amount", price.multiply(dec(model.getValue("qty", i))), i);
                model.setValue("ischanged", Boolean.TRUE, i);
                changedCount++;
            }
        }
        // The tip is also shown when project is null or the round is 1, because changedCount stays
        // 0.
        if (changedCount == 0) {
            view.showTipNotification(ResManager.loadKDString("没有上一轮报价。", "PdsPurlistUtils_0", "scm-tnd-formplugin"));
        }
    }

    /**
     * The round is matched by its text form, so round 3 matches "3", and only lines of bill type
     * "2" are taken.
     */
    private static QFilter[] lines(DynamicObject project, long supplier, int turns) {
        return new QFilter("project", "=", project.getPkValue()).and("supplier", "=", supplier)
                .and("turns", "=", String.valueOf(turns)).and("billtype", "=", "2").toArray();
    }
}
