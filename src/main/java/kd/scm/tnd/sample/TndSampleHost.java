// The start: plays the host platform through its stand-in (stubs/). It seeds a small sample, signs in
// a supplier user, opens the form named on the command line and runs the steps named after it:
// "key=value" or "key#row=value" is the user's edit, any other word an operation. After each step it
// prints what the view shows. Example: tnd_vie_online price#0=95 commit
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

public class TndSampleHost {

    /** Ids of the seeded sample: a bidding project, two suppliers (the first is the user's), one competing quote bill. */
    public record Sample(long user, long project, long supplier, long otherSupplier, long material, long quoteBill) {}

    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) o.set((String) keyValues[i], keyValues[i + 1]);
        SaveServiceHelper.save(new DynamicObject[] { o });
        return o;
    }

    /** Clears the store, seeds the sample and signs in its supplier user (user type 3). */
    public static Sample seed() {
        MemoryStore.reset();
        DynamicObject partner = save("bd_bizpartner", "name", "华东建材");
        DynamicObject user = save("bos_user", "name", "supplier user");
        save("bd_bizpartneruser", "user", user, "bizpartner", partner);
        DynamicObject sup = save("bd_supplier", "name", "华东建材", "bizpartner", partner);
        DynamicObject other = save("bd_supplier", "name", "华南钢铁", "bizpartner", save("bd_bizpartner", "name", "华南钢铁"));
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

    /** Opens formId from the main page as the supplier would: app tnd, the sample's bill or project as pk when the form is theirs. */
    public static FormView open(Sample s, String formId) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setAppId("tnd");
        p.setCustomParam("projectid", s.project());
        p.setCustomParam("vieturns", 1);
        p.setCustomParam("supplierid", s.supplier());
        p.setCustomParam("billid", s.quoteBill());
        if ("tnd_quotebill".equals(formId)) p.setPkId(s.quoteBill());
        if ("tnd_project".equals(formId)) p.setPkId(s.project());
        return FormView.mainPage().showView(p);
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

    private static void print(String step, FormView view) {
        System.out.println("== " + step + (view.opened ? "" : " (not opened: " + view.cancelMessage + ")"));
        for (List<?> list : List.of(view.messages, view.tips, view.successes)) list.forEach(m -> System.out.println("  says: " + m));
        view.confirms.forEach(c -> System.out.println("  asks: " + c.message()));
        view.children.stream().skip(shown).forEach(c -> System.out.println("  opened: " + c.getFormShowParameter().getFormId()));
        shown = view.children.size();
        view.messages.clear(); view.tips.clear(); view.successes.clear(); view.confirms.clear();
        EntryGrid grid = view.getControl("entryentity");
        if (grid == null || !view.opened) return;
        IDataModel model = view.getModel();
        List<String> cols = DynamicObjectUtil.getContainerProperties(grid);
        for (int r = 0; r < model.getEntryRowCount("entryentity"); r++) {
            StringBuilder sb = new StringBuilder("  row " + r + ":");
            for (String c : cols) {
                Object v = model.getValue(c, r);
                sb.append(' ').append(c).append('=').append(v instanceof DynamicObject d ? d.getString("name") : v);
            }
            System.out.println(sb);
        }
        for (DynamicObject line : QueryServiceHelper.query("src_purlistf7", "supplier,price", null)) {
            System.out.println("  stored: " + line.getString("supplier.name") + " price=" + line.getBigDecimal("price"));
        }
    }
}
