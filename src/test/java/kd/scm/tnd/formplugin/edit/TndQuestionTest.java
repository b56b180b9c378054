package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.sample.TndSampleHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.*;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.Test;

class TndQuestionTest {
    static final String[] FORMS = { "tnd_question", "tnd_clarify" };
    static final String NO_PROJECT = "请先选择项目。";

    static FormView open(String formId, String app, Object pk, Object project) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(app);
        parameter.setPkId(pk);
        if (project != null) {
            parameter.setCustomParam("projectid", project);
        }
        return FormView.mainPage().showView(parameter);
    }

    static DynamicObject load(long id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    static long id(FormView view, String key) {
        Object value = view.getModel().getValue(key);
        return value == null ? 0 : ((DynamicObject) value).getLong("id");
    }

    static Set<Object> ids(Collection<DynamicObject> rows) {
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toSet());
    }

    static DynamicObjectCollection pick(FormView view, String key) {
        return view.<BasedataEdit>getControl(key).pick();
    }

    @Test // a new bill takes the project (a question also the user's supplier); past saved is read-only
    void pageInit() {
        for (String f : FORMS) {
            Sample s = seed();
            FormView v = open(f, "tnd", null, s.project());
            assertEquals(s.project(), id(v, "project"));
            assertEquals(f.equals(FORMS[0]) ? s.supplier() : 0L, id(v, "supplier"));
            DynamicObject p = load(s.project(), "tnd_project");
            v = open(f, "tnd", save(f, "project", p, "billstatus", "A").getPkValue(), 999L);
            assertEquals(s.project(), id(v, "project"));
            assertTrue(v.enabled.isEmpty() && v.visible.isEmpty());
            v = open(f, "tnd", save(f, "project", p, "billstatus", "B").getPkValue(), null);
            assertEquals(false, v.enabled.get("project"));
            assertEquals(false, v.visible.get("bar_save"));
        }
    }

    @Test // project, package and supplierscope pickers
    void pickers() {
        for (String f : FORMS) {
            Sample s = seed();
            DynamicObject p = load(s.project(), "tnd_project"), p2 = save("tnd_project"), p3 = save("tnd_project"),
                    sup = load(s.supplier(), "bd_supplier");
            save("tnd_inviteletter", "project", p, "supplier", sup);
            save("tnd_inviteletter", "project", p2, "supplier", load(s.otherSupplier(), "bd_supplier"));
            save("tnd_apply", "project", p3, "supplier", sup);
            Object pk = save("src_package", "project", p).getPkValue();
            save("src_package", "project", p2);
            FormView v = open(f, "tnd", null, null);
            assertNull(pick(v, "package"));
            assertEquals(List.of(NO_PROJECT), v.tips);
            assertEquals(Set.of(s.project(), p3.getPkValue()), ids(pick(v, "project")));
            v.edit("project", s.project());
            assertEquals(Set.of(pk), ids(pick(v, "package")));
            assertEquals(Set.of(s.supplier()), ids(pick(v, "supplierscope")));
        }
        assertTrue(open("tnd_nopicker", "tnd", null, null).opened);
    }

    @Test // another project clears package and supplierscope
    void projectChange() {
        for (String f : FORMS) {
            Sample s = seed();
            DynamicObject p2 = save("tnd_project");
            FormView v = open(f, "tnd", null, s.project());
            v.edit("package", save("src_package", "project", load(s.project(), "tnd_project")).getPkValue());
            v.edit("supplierscope", List.of(s.supplier(), s.otherSupplier()));
            assertNotEquals(0L, id(v, "package"));
            v.edit("project", p2.getPkValue());
            assertEquals(0L, id(v, "package"));
            assertTrue(((DynamicObjectCollection) v.getModel().getValue("supplierscope")).isEmpty());
        }
    }

    @Test // save/submit need a project; submit refreshes the parent, save runs audit
    void saveSubmit() {
        for (String f : FORMS) {
            Sample s = seed();
            FormView v = open(f, "tnd", null, null), main = (FormView) v.getParentView();
            assertFalse(v.invokeOperation("save").isSuccess());
            assertFalse(v.invokeOperation("submit").isSuccess());
            assertEquals(List.of(NO_PROJECT, NO_PROJECT), v.messages);
            assertEquals(List.of("save", "submit"), v.operations);
            assertTrue(main.operations.isEmpty());
            v.edit("project", s.project());
            assertTrue(v.invokeOperation("save").isSuccess());
            assertEquals("audit", v.operations.get(v.operations.size() - 1));
            assertTrue(v.invokeOperation("submit").isSuccess());
            assertEquals(List.of("refresh"), main.operations);
        }
    }

    @Test // answer on a quote or tender bill (purchaser side) lists the bill's project and supplier questions
    void answer() {
        Sample s = seed();
        DynamicObject p = load(s.project(), "tnd_project"), sup = load(s.supplier(), "bd_supplier");
        Object q = save("tnd_question", "project", p, "supplier", sup).getPkValue();
        save("tnd_question", "project", p, "supplier", load(s.otherSupplier(), "bd_supplier"));
        save("tnd_question", "project", save("tnd_project"), "supplier", sup);
        Object tb = save("tnd_tenderbill", "project", p, "supplier", sup, "billstatus", "A").getPkValue();
        for (Object[] b : new Object[][] { { "tnd_quotebill", s.quoteBill() }, { "tnd_tenderbill", tb } }) {
            FormView v = open((String) b[0], "src", b[1], null);
            assertTrue(v.opened);
            v.invokeOperation("answer");
            ListView l = (ListView) v.children.get(v.children.size() - 1);
            assertEquals("tnd_question", l.getEntityId());
            assertEquals(Set.of(q), ids(l.rows));
        }
    }
}
