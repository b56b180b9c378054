package kd.scm.tnd.formplugin.list;

import static kd.scm.tnd.sample.TndSampleHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.*;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.*;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.nodestatus.SrcNodeStatusData;
import org.junit.jupiter.api.*;

class TndProjectTest {
    Sample sample = seed();
    DynamicObject sup = BusinessDataServiceHelper.loadSingle(sample.supplier(), "bd_supplier"),
            oth = BusinessDataServiceHelper.loadSingle(sample.otherSupplier(), "bd_supplier"),
            inv = node("34", "邀请", "tnd_inviteletter"), app = node("20", "报名", "tnd_apply"),
            ten = node("40", "投标", "tnd_tenderbill"), quo = node("50", "报价", "tnd_quotebill");

    static DynamicObject node(String number, String name, String obj) {
        return save("pds_biznode", "number", number, "name", name, "bizobject", obj);
    }

    static DynamicObjectCollection flow(DynamicObject... nodes) {
        DynamicObjectCollection rows = one();
        rows.clear();
        for (DynamicObject node : nodes) {
            DynamicObject row = rows.addNew();
            row.set("biznode", node);
            row.set("flowbizstatus", "A");
        }
        return rows;
    }

    static DynamicObjectCollection one(Object... kv) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType("e"), null);
        DynamicObject row = rows.addNew();
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        return rows;
    }

    static FormView bound(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tnd_project");
        parameter.setAppId("tnd");
        parameter.setPkId(pk);
        FormView view = new FormView(parameter, FormView.mainPage());
        assertTrue(view.open(false));
        return view;
    }

    static String statuses(FormView view) {
        return view.getModel().getEntryEntity("entrymainflow").stream().map(r -> r.getString("flowbizstatus"))
                .collect(Collectors.joining());
    }

    static ListView list(String entity, Object... kv) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        parameter.setAppId("tnd");
        for (int i = 0; i < kv.length; i += 2) {
            parameter.setCustomParam((String) kv[i], kv[i + 1]);
        }
        return (ListView) FormView.mainPage().showView(parameter);
    }

    static List<Object> ids(ListView list) {
        return list.rows.stream().map(DynamicObject::getPkValue).toList();
    }

    static Object id(DynamicObject obj) {
        return obj.getPkValue();
    }

    @Test // opening tnd_project and every operation on it are refused with the licence message
    void licenceRefuses() {
        String msg = LicenseServiceHelper.checkFeature("scm_tnd").getMsg();
        FormView v = open(sample, "tnd_project");
        assertFalse(v.opened);
        assertEquals(msg, v.cancelMessage);
        FormView b = bound(sample.project());
        for (String op : List.of("save", "submit", "close")) {
            assertFalse(b.invokeOperation(op).isSuccess());
        }
        assertEquals(List.of(msg, msg, msg), b.messages);
        assertFalse(b.closed);
    }

    @Test // binding a loaded project fills srctype, flow statuses, the node cache and the template
    void bindsProject() {
        DynamicObjectCollection te = one("entrykey", "purlist", "entryfields", "qty");
        DynamicObject pay = node("30", "缴费", "tnd_payment"), type = save("src_sourcetype"), tpl = save("pds_template",
                "entryentity", te);
        save("tnd_project", "id", sample.project(), "sourcetype", type,
                "entrymainflow", flow(inv, app, pay, ten, node("60", "开标", null)));
        save("src_project", "id", sample.project(), "tendertype", " ");
        save("pds_flowconfig", "issupplier", "0", "tendertype", "1");
        DynamicObject cfg = save("pds_flowconfig", "issupplier", "1", "tendertype", "1");
        DynamicObject tn = node("70", "项目", "tnd_project");
        save("pds_tplconfig_filter", "biznode", tn, "sourcetype", save("src_sourcetype"), "template", save("pds_template"));
        save("pds_tplconfig_filter", "biznode", tn, "sourcetype", type, "template", tpl);
        save("src_purlist", "id", sample.project(), "purlist", one("qty", 10, "price", 5));
        save("tnd_apply", "project", sample.project(), "supplier", sup, "billstatus", "A");
        save("tnd_payment", "project", sample.project(), "supplier", sup, "billstatus", "B");
        save("tnd_tenderbill", "project", sample.project(), "supplier", oth, "billstatus", "C");
        FormView v = bound(sample.project());
        DynamicObject d = v.getModel().getDataEntity();
        assertEquals(id(cfg), d.getDynamicObject("srctype").getPkValue());
        assertEquals("BCBA", statuses(v));
        assertEquals("tnd_applyB,tnd_paymentC,tnd_tenderbillA", Arrays.stream(new Gson().fromJson(v.getPageCache().get("data"),
                SrcNodeStatusData[].class)).map(n -> n.getEntityName() + n.getBizStatus()).collect(Collectors.joining(",")));
        assertEquals(id(tpl), d.getDynamicObject("template").getPkValue());
        DynamicObject row = d.getDynamicObjectCollection("purlist").get(0);
        assertEquals(10, row.get("qty"));
        assertNull(row.get("price"));
        assertFalse(v.getModel().getDataChanged());
    }

    @Test // a refused invitation, or a passed stopbiddate without an audited tender or quote, closes unprocessed rows
    void endsFlow() {
        SystemParamServiceHelper.setAppParameter("0DUM2+6E41IA", "suppliertype", "src_supplier");
        DynamicObject ss = save("src_supplier", "supplier", sup);
        DynamicObject p = save("tnd_project", "srctypeid", save("pds_srctype", "isneedinvite", true), "entrymainflow", flow(app, inv, ten));
        save("tnd_apply", "project", p, "supplier", ss, "billstatus", "B");
        save("tnd_inviteletter", "project", p, "supplier", ss, "cfmstatus", "C");
        assertEquals("CDD", statuses(bound(id(p))));
        p = save("tnd_project", "isneedinvite", "2", "stopbiddate", new Date(System.currentTimeMillis() - 60_000), "entrymainflow", flow(inv, app, ten, quo));
        save("tnd_inviteletter", "project", p, "supplier", ss, "cfmstatus", "B");
        save("tnd_apply", "project", p, "supplier", ss, "billstatus", "C");
        save("tnd_tenderbill", "project", p, "supplier", ss, "billstatus", "A");
        assertEquals("CCDD", statuses(bound(id(p))));
        save("tnd_quotebill", "project", p, "supplier", ss, "billstatus", "C");
        assertEquals("CCBC", statuses(bound(id(p))));
    }

    @Test // the project list rows, their task texts, to-do operations and opening a task
    void projectList() {
        save("pds_flowconfig", "issupplier", "1", "tendertype", "1", "entrynode", flow(inv, app, ten));
        DynamicObject p1 = save("tnd_project", "isneedinvite", "2"), p2 = save("tnd_project");
        save("tnd_inviteletter", "project", p1, "supplier", sup, "cfmstatus", "C");
        save("tnd_tenderbill", "project", p1, "supplier", sup, "billstatus", "C");
        save("tnd_inviteletter", "project", save("tnd_project"), "supplier", oth, "cfmstatus", "B");
        save("tnd_apply", "project", p2, "supplier", sup, "billstatus", "C");
        DynamicObject tb = save("tnd_tenderbill", "project", p2, "supplier", sup, "billstatus", "A");
        for (String os : List.of("C", "D", "E")) {
            save("tnd_apply", "project", save("tnd_project", "openstatus", os), "supplier", sup);
        }
        ListView l = list("tnd_project");
        assertEquals(List.of("tnd_apply|0,tnd_tenderbill|0 -- 邀请", "tnd_tenderbill|" + id(tb) + " 报名 --", "-- 已定标 null",
                "-- 已归档 null", "-- null 已终止"), l.rows.stream().map(r -> r.get("todotask") + " " + r.get("donetask") + " " + r.get("closetask")).toList());
        assertEquals(List.of(List.of("tnd_apply", "tnd_tenderbill"), List.of("tnd_tenderbill"), List.of(), List.of(), List.of()), l.ops);
        l.select(1);
        l.invokeOperation("tnd_tenderbill");
        l.select(0);
        l.invokeOperation("tnd_apply");
        BillShowParameter a = (BillShowParameter) l.shown.get(0), b = (BillShowParameter) l.shown.get(1);
        assertEquals(List.of("tnd_tenderbill", id(tb), ShowType.MainNewTabPage, "tnd_apply"), Arrays.asList(a.getFormId(), a.getPkId(), a.getOpenStyle().getShowType(), b.getFormId()));
        assertNull(b.getPkId());
        Properties registry = extensionRegistry();
        Object inviteScheme = registry.remove("pds_extfilter.tnd_project");
        try {
            assertEquals(ids(l).subList(1, 5), ids(list("tnd_project")));
        } finally {
            registry.put("pds_extfilter.tnd_project", inviteScheme);
        }
    }

    static Properties extensionRegistry() {
        try {
            Field field = ExtPluginFactory.class.getDeclaredField("registry");
            field.setAccessible(true);
            return (Properties) field.get(ExtPluginFactory.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test // TndCoreList filters bills on the supplier side and on the purchaser side
    void coreList() {
        SystemParamServiceHelper.setAppParameter("0DUM2+6E41IA", "agentcontroltype", "3");
        DynamicObjectCollection me = one("id", sample.user()), other = one("id", 1L);
        DynamicObject t1 = save("tnd_tenderbill", "supplier", sup, "supplieruser", me, "ispuragent", "0"),
                t2 = save("tnd_tenderbill", "supplier", sup, "supplieruser", me, "ispuragent", "1"),
                t3 = save("tnd_tenderbill", "supplier", oth, "supplieruser", me, "ispuragent", "1");
        save("tnd_tenderbill", "supplier", sup, "supplieruser", other);
        save("tnd_tenderbill", "supplier", sup, "supplieruser", me, "ispuragent", "1", "origin", "2");
        DynamicObject pm = save("tnd_payment", "supplier", sup, "supplieruser", me, "ispuragent", "1");
        assertEquals(List.of(id(t1)), ids(list("tnd_tenderbill")));
        assertEquals(List.of(id(pm)), ids(list("tnd_payment")));
        assertEquals(List.of(id(t2), id(t3)), ids(list("tnd_tenderbill", "ispuragent", true)));
        DynamicObject q = save("tnd_quotebill", "ispuragent", "1", "iscompete", false);
        save("tnd_quotebill", "ispuragent", "1", "iscompete", true);
        DynamicObject f = save("tnd_payment", "isfeeagent", "1");
        RequestContext.set(sample.user(), "1");
        assertEquals(List.of(id(q)), ids(list("tnd_quotebill")));
        assertEquals(List.of(id(f)), ids(list("tnd_payment")));
    }

    @Test // the to-do card counts the user's invitation letters and opens exactly those
    void queryTodo() {
        Set<Object> mine = Set.of(id(save("tnd_inviteletter", "supplier", sup)), id(save("tnd_inviteletter", "supplier", sup)));
        save("tnd_inviteletter", "supplier", oth);
        FormView v = open(sample, "tnd_querytodo");
        assertEquals("2", ((Label) v.getControl("invitenum")).getText());
        v.click("invitenum");
        FormShowParameter p = v.shown.get(0);
        assertEquals(List.of("tnd_inviteletter", ShowType.MainNewTabPage), List.of(((ListShowParameter) p).getBillFormId(), p.getOpenStyle().getShowType()));
        assertEquals(mine, new HashSet<>(ids((ListView) v.children.get(0))));
    }
}
