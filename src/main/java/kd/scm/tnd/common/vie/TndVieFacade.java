/*
 * Implements the bidding hall cycle on the entryentity grid. initVieStatic loads the supplier's
 * own lines for the round into fresh rows with ischanged cleared. Users then adjust prices by step
 * through calculatePrice or by hand. verifyQuote checks the changed rows against stored prices and
 * the project's bid status and records the result on the context; commitQuote writes those rows
 * back. Refreshes reload the bid status, recompute ranks from all suppliers' stored prices and
 * redraw the grid. The project's vietype decides whether lower or higher prices win, in ranking
 * and in verification alike.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

import static kd.scm.pds.common.util.SrcCalImpl.dec;

/**
 * Hall logic. Grid entryentity: purlistid (id of the src_purlistf7 line), material, qty, price, amount, rank,
 * ischanged, purlistentry_fj.
 */
public class TndVieFacade {
    private static final String ENTRY_KEY = "entryentity";
    private static final String RES_MODULE = "scm-tnd-formplugin";

    /** Quote lines (src_purlistf7, billtype "2") of the project round; supplier ones only when withSupplier. */
    private static QFilter lines(PdsVieContext context, boolean withSupplier) {
        // The round is compared with the context's round text.
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("turns", "=", context.getTurns())
                .and("billtype", "=", "2");
        return withSupplier ? filter.and("supplier", "=", context.getSupplierId()) : filter;
    }

    public static void initVieStatic(PdsVieContext context) {
        IDataModel model = context.getView().getModel();
        // Existing rows are cleared first, so calling init again does not duplicate rows.
        model.deleteEntryData(ENTRY_KEY);
        for (DynamicObject line : QueryServiceHelper.query("src_purlistf7",
                "id,material,qty,price,amount,purlistentry_fj", lines(context, true).toArray(), "id")) {
            int row = model.createNewEntryRow(ENTRY_KEY);
            model.setValue("purlistid", line.getLong("id"), row);
            model.setValue("material", line.getLong("material"), row);
            for (String field : new String[] {"qty", "price", "amount", "purlistentry_fj"}) {
                model.setValue(field, line.get(field), row);
            }
            // Loaded values count as unchanged, so only user edits reach verification and commit.
            model.setValue("ischanged", Boolean.FALSE, row);
        }
    }

    public static void initVieDynamic(PdsVieContext context) {
        DynamicObject project = context.getProject();
        // The bid status is cleared to null when the project can no longer be loaded.
        context.getView().getModel().setValue("bidstatusval", project == null ? null : project.getString("bidstatus"));
    }

    /** True when the project bids prices down (vietype "A"), so a lower price is the better one. */
    private static boolean down(DynamicObject project) {
        // Any other vietype, or no project, counts as bidding upward, where a higher price is
        // better.
        return project != null && "A".equals(project.getString("vietype"));
    }

    /** Rank = 1 + number of other suppliers' stored positive prices for the same material that are better. */
    public static void refreshRank(PdsVieContext context) {
        IDataModel model = context.getView().getModel();
        boolean down = down(context.getProject());
        // One query fetches every supplier's lines for the round; ranks use stored prices, so
        // unsaved grid edits do not affect rank.
        DynamicObjectCollection all = QueryServiceHelper.query("src_purlistf7", "id,material,price",
                lines(context, false).toArray());
        for (int i = 0; i < model.getEntryRowCount(ENTRY_KEY); i++) {
            long id = PdsCommonUtils.object2Long(model.getValue("purlistid", i));
            // A row whose line is not among the round's lines keeps its previous rank.
            DynamicObject mine = all.stream().filter(r -> r.getLong("id") == id).findFirst().orElse(null);
            if (mine == null) {
                continue;
            }
            BigDecimal price = dec(mine.get("price"));
            // Example when bidding down: my price is 100 and other suppliers hold 90, 100 and 0
            // for the material. Only 90 counts, because it is positive and strictly lower; 100
            // ties and 0 is ignored, so the rank is 2. If my own price is 0 or less, every
            // positive other price counts.
            long rank = 1 + all.stream()
                    .filter(r -> r.getLong("id") != id && r.getLong("material") == mine.getLong("material"))
                    .map(r -> dec(r.get("price")))
                    .filter(other -> other.signum() > 0 && (price.signum() <= 0
                            || (down ? other.compareTo(price) < 0 : other.compareTo(price) > 0)))
                    .count();
            model.setValue("rank", (int) rank, i);
        }
    }

    /** One step on the selected rows: pattern "1" = vieratio percent of the price, "2" = viediffer; sub = down. */
    public static void calculatePrice(IFormView view, String pattern, boolean sub) {
        IDataModel model = view.getModel();
        DynamicObject head = model.getDataEntity();
        if (pattern == null) {
            // A null pattern falls back to the head's viepattern; any pattern other than "1" uses
            // viediffer.
            pattern = head.getString("viepattern");
        }
        EntryGrid grid = view.getControl(ENTRY_KEY);
        for (int i : grid.getSelectRows()) {
            BigDecimal price = dec(model.getValue("price", i));
            // Example: price 200 with vieratio 5 gives 1000, and movePointLeft(2) turns that into
            // 10.00; a downward step then yields 190.
            BigDecimal step = "1".equals(pattern)
                    ? price.multiply(dec(head.get("vieratio"))).movePointLeft(2)
                    : dec(head.get("viediffer"));
            // There is no floor here, so a step can bring a price to zero or below; verifyQuote
            // rejects such rows.
            price = sub ? price.subtract(step) : price.add(step);
            model.setValue("price", price, i);
            model.setValue("amount", price.multiply(dec(model.getValue("qty", i))), i);
            model.setValue("ischanged", Boolean.TRUE, i);
        }
    }

    private static boolean changed(IDataModel model, int row) {
        // Both null and false count as unchanged.
        return Boolean.TRUE.equals(model.getValue("ischanged", row));
    }

    public static void verifyQuote(PdsVieContext context) {
        IDataModel model = context.getView().getModel();
        DynamicObject project = context.getProject();
        // Cleared first, so every early return leaves the quote unverified.
        context.setVerify(false);
        if (project == null || !BidStatusEnum.BIDDING.getVal().equals(project.getString("bidstatus"))) {
            context.setMessage(ResManager.loadKDString("当前项目不在竞价中，不能提交报价。", "TndVieFacade_0", RES_MODULE));
            return;
        }
        boolean down = down(project);
        StringBuilder errors = new StringBuilder();
        int changedCount = 0;
        for (int i = 0; i < model.getEntryRowCount(ENTRY_KEY); i++) {
            if (!changed(model, i)) {
                continue;
            }
            changedCount++;
            BigDecimal price = dec(model.getValue("price", i));
            // Each changed line is reloaded to compare against its committed price, not the grid
            // value.
            DynamicObject line = BusinessDataServiceHelper.loadSingle(model.getValue("purlistid", i), "src_purlistf7");
            // A missing line reads as price 0, so only the positive-price check applies to it.
            BigDecimal old = line == null ? BigDecimal.ZERO : dec(line.get("price"));
            if (price.signum() <= 0) {
                String format = ResManager.loadKDString("第%s行：报价必须大于0。", "TndVieFacade_1", RES_MODULE);
                // Row numbers in messages are 1-based.
                errors.append(String.format(format, i + 1)).append('\n');
            } else if (old.signum() > 0 && (down ? price.compareTo(old) >= 0 : price.compareTo(old) <= 0)) {
                String format = down ? ResManager.loadKDString("第%s行：报价必须低于原报价。", "TndVieFacade_2", RES_MODULE)
                        : ResManager.loadKDString("第%s行：报价必须高于原报价。", "TndVieFacade_3", RES_MODULE);
                errors.append(String.format(format, i + 1)).append('\n');
            }
        }
        // Submitting with no changed row counts as an error.
        if (changedCount == 0) {
            errors.append(ResManager.loadKDString("没有修改过的报价行。", "TndVieFacade_4", RES_MODULE));
        }
        context.setMessage(errors.toString().trim());
        // Verified only when no message was collected.
        context.setVerify(errors.length() == 0);
    }

    /** Changed rows' price and amount into their src_purlistf7 lines. */
    public static void commitQuote(PdsVieContext context) {
        IDataModel model = context.getView().getModel();
        List<DynamicObject> save = new ArrayList<>();
        for (int i = 0; i < model.getEntryRowCount(ENTRY_KEY); i++) {
            // Only changed rows are loaded; commitQuote does not call verifyQuote itself.
            DynamicObject line = changed(model, i)
                    ? BusinessDataServiceHelper.loadSingle(model.getValue("purlistid", i), "src_purlistf7")
                    : null;
            if (line == null) {
                continue;
            }
            // Grid values are stored as they are, and ischanged is not cleared here.
            line.set("price", model.getValue("price", i));
            line.set("amount", model.getValue("amount", i));
            save.add(line);
        }
        // Save is called even when the list is empty, and the message then reports 0 rows.
        SaveServiceHelper.save(save.toArray(new DynamicObject[0]));
        String format = ResManager.loadKDString("报价提交成功，共%s行。", "TndVieFacade_5", RES_MODULE);
        context.setMessage(String.format(format, save.size()));
    }

    private static PdsVieContext reread(IFormView view) {
        // A new context is built on every refresh; the grid is redrawn afterwards so new ranks
        // show.
        PdsVieContext context = TndVieFactory.createVieContext(view);
        initVieDynamic(context);
        refreshRank(context);
        view.updateView(ENTRY_KEY);
        return context;
    }

    public static void refreshByCountDown(IFormView view) {
        reread(view);
        // Restarts auto-refresh with the head's tndrefreshtimes seconds, which setVieParameter
        // copies from the project.
        PdsVieHelper.setAutoRefreshTimes(view, view.getModel().getDataEntity().getInt("tndrefreshtimes"));
    }

    /** Round countdown end: a tip when the round is over, else the countdown restarts on the stored end date. */
    public static void refreshByTimeOut(IFormView view) {
        PdsVieContext context = reread(view);
        DynamicObject project = context.getProject();
        Date end = project == null ? null : project.getDate("vieenddate");
        // The round counts as ended when the project is gone, its status is not bidding, or its
        // end time is now or past. A bidding project with no end date gets neither a tip nor a
        // countdown.
        if (project == null || !BidStatusEnum.BIDDING.getVal().equals(project.getString("bidstatus"))
                || end != null && !end.after(TimeServiceHelper.now())) {
            view.showTipNotification(ResManager.loadKDString("本轮竞价已结束。", "TndVieFacade_6", RES_MODULE));
        } else if (end != null) {
            PdsVieHelper.setRestOfTime(context);
        }
    }
}
