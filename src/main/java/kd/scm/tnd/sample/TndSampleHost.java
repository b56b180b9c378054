package kd.scm.tnd.sample;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

/**
 * The start: plays the host platform through its stand-in (stubs/). It seeds a small sample, signs in
 * a supplier user, opens the form named on the command line and runs the steps named after it:
 * "key=value" or "key#row=value" is the user's edit, any other word an operation. After each step it
 * prints what the view shows. Example: tnd_vie_online price#0=95 commit
 */
public class TndSampleHost {

    /**
     * Ids of the seeded sample: a bidding project, two suppliers (the first is the user's),
     * one competing quote bill.
     */
    public record Sample(long user, long project, long supplier, long otherSupplier, long material,
            long quoteBill) {}

    /** Saves a new record of entity; keyValues alternate a field key and its value. */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            dynamicObject.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
        return dynamicObject;
    }

    /** Clears the store, seeds the sample and signs in its supplier user (user type 3). */
    public static Sample seed() {
        MemoryStore.reset();
        DynamicObject partner = save("bd_bizpartner", "name", "华东建材");
        DynamicObject user = save("bos_user", "name", "supplier user");
        save("bd_bizpartneruser", "user", user, "bizpartner", partner);
        DynamicObject sup = save("bd_supplier", "name", "华东建材", "bizpartner", partner);
        DynamicObject otherPartner = save("bd_bizpartner", "name", "华南钢铁");
        DynamicObject other = save("bd_supplier", "name", "华南钢铁", "bizpartner", otherPartner);
        DynamicObject mat = save("bd_material", "name", "钢管");
        DynamicObject project = save("tnd_project", "bidname", "钢管采购", "vietype", "A", "viepattern", "2",
                "vieratio", new BigDecimal("5"), "viediffer", new BigDecimal("1"), "vieturns", 1, "bidstatus", "B",
                "refreshtimes", 30, "vieenddate", new Date(System.currentTimeMillis() + 600_000L));
        for (Object[] line : new Object[][] { { sup, "100" }, { other, "98" } }) {
            save("src_purlistf7", "project", project, "supplier", line[0], "turns", "1", "billtype", "2",
                    "material", mat, "qty", new BigDecimal("10"), "price", new BigDecimal((String) line[1]),
                    "amount", new BigDecimal((String) line[1]).multiply(BigDecimal.TEN));
        }
        DynamicObject quote = save("tnd_quotebill", "project", project, "supplier", sup, "iscompete", true,
                "isfinish", false, "billstatus", "A", "bizstatus", "A");
        RequestContext.set((Long) user.getPkValue(), "3");
        return new Sample((Long) user.getPkValue(), (Long) project.getPkValue(), (Long) sup.getPkValue(),
                (Long) other.getPkValue(), (Long) mat.getPkValue(), (Long) quote.getPkValue());
    }

    /**
     * Opens formId from the main page as the supplier would: app tnd, the sample's bill or project as pk
     * when the form is theirs.
     */
    public static FormView open(Sample sample, String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId("tnd");
        parameter.setCustomParam("projectid", sample.project());
        parameter.setCustomParam("vieturns", 1);
        parameter.setCustomParam("supplierid", sample.supplier());
        parameter.setCustomParam("billid", sample.quoteBill());
        if ("tnd_quotebill".equals(formId)) {
            parameter.setPkId(sample.quoteBill());
        }
        if ("tnd_project".equals(formId)) {
            parameter.setPkId(sample.project());
        }
        return FormView.mainPage().showView(parameter);
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: <formId> [key=value | key#row=value | operation]...");
            return;
        }
        FormView view = open(seed(), args[0]);
        print("open " + args[0], view);
        for (int i = 1; i < args.length && view.opened; i++) {
            String step = args[i];
            int eq = step.indexOf('=');
            if (eq < 0) {
                view.invokeOperation(step);
            } else {
                String[] key = step.substring(0, eq).split("#");
                int row = key.length > 1 ? Integer.parseInt(key[1]) : -1;
                view.edit(key[0], new BigDecimal(step.substring(eq + 1)), row);
            }
            print(step, view);
        }
    }

    private static int shown;

    /**
     * Prints what the view shows after a step: its messages and confirms (then clears them), the views
     * opened since the last step, the rows of its entry grid and the stored price list lines.
     */
    private static void print(String step, FormView view) {
        System.out.println("== " + step + (view.opened ? "" : " (not opened: " + view.cancelMessage + ")"));
        for (List<?> list : List.of(view.messages, view.tips, view.successes)) {
            list.forEach(message -> System.out.println("  says: " + message));
        }
        view.confirms.forEach(confirm -> System.out.println("  asks: " + confirm.message()));
        view.children.stream()
                .skip(shown)
                .forEach(child -> System.out.println("  opened: " + child.getFormShowParameter().getFormId()));
        shown = view.children.size();
        view.messages.clear();
        view.tips.clear();
        view.successes.clear();
        view.confirms.clear();
        EntryGrid grid = view.getControl("entryentity");
        if (grid == null || !view.opened) {
            return;
        }
        IDataModel model = view.getModel();
        List<String> cols = DynamicObjectUtil.getContainerProperties(grid);
        for (int row = 0; row < model.getEntryRowCount("entryentity"); row++) {
            StringBuilder rowText = new StringBuilder("  row " + row + ":");
            for (String column : cols) {
                Object value = model.getValue(column, row);
                Object shownValue = value instanceof DynamicObject linked ? linked.getString("name") : value;
                rowText.append(' ').append(column).append('=').append(shownValue);
            }
            System.out.println(rowText);
        }
        for (DynamicObject line : QueryServiceHelper.query("src_purlistf7", "supplier,price", null)) {
            System.out.println("  stored: " + line.getString("supplier.name") + " price=" + line.getBigDecimal("price"));
        }
    }
}
