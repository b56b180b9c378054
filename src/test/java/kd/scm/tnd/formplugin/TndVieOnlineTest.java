package kd.scm.tnd.formplugin;

import static kd.scm.pds.common.util.SrcCalImpl.dec;
import static kd.scm.tnd.sample.TndSampleHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CountDown;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.util.PdsCommonUtils;

class TndVieOnlineTest {
    static final String E = "entryentity", PL = "src_purlistf7", LOG = "tnd_bizoperatelog", SEL = "请选择要执行的数据。";
    Sample s;
    FormView v;
    IDataModel m;
    EntryGrid g;

    @BeforeEach
    void hall() {
        s = seed();
        v = open(s, "tnd_vie_online");
        m = v.getModel();
        g = v.getControl(E);
    }

    static <T> T last(List<T> l) { return l.get(l.size() - 1); }

    static void eq(String exp, Object act) { assertEquals(0, new BigDecimal(exp).compareTo(dec(act)), exp + " vs " + act); }

    static List<DynamicObject> q(String e, Object... kv) {
        QFilter f = new QFilter("id", "!=", 0);
        for (int i = 0; i < kv.length; i += 2) f.and((String) kv[i], "=", kv[i + 1]);
        return QueryServiceHelper.query(e, "*", f.toArray());
    }

    DynamicObject proj() { return BusinessDataServiceHelper.loadSingle(s.project(), "tnd_project"); }

    DynamicObject line(long sup) { return q(PL, "supplier", sup, "turns", "1").get(0); }

    void line(String turns, String price) {
        save(PL, "project", s.project(), "supplier", s.supplier(), "turns", turns, "billtype", "2", "material", s.material(),
                "qty", BigDecimal.TEN, "price", new BigDecimal(price));
    }

    Object val(String k) { return m.getValue(k, 0); }

    void sel(int r) { g.selectRows(new int[] {r}, r); }

    String online() { return q("tnd_vieonline", "project", s.project(), "supplier", s.supplier(), "turns", "1").get(0).getString("onlinestatus"); }

    @Test // job 1: entering the hall
    void enter() {
        assertEquals(1, m.getEntryRowCount(E));
        eq("100", val("price"));
        assertEquals(2, val("rank"));
        DynamicObject h = m.getDataEntity();
        assertEquals("2", h.getString("viepattern"));
        eq("5", h.get("vieratio"));
        eq("1", h.get("viediffer"));
        assertEquals(30, h.getInt("tndrefreshtimes"));
        CountDown ap = v.getControl("countdownap"), rf = v.getControl("autorefresh_cd");
        assertEquals("started", ap.getState());
        assertEquals("started", rf.getState());
        assertEquals(30, rf.getDuration());
        assertTrue(ap.getDuration() > 590 && ap.getDuration() <= 600);
        assertEquals(v.getPageId(), PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(v.getParentView(), "tnd_quotebill", s.project() + "_1")));
        assertTrue(online().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, q(LOG, "project", s.project(), "supplier", s.supplier(), "turns", "1", "entitykey", "src_competebill", "operatetype", "enter").size());
    }

    @Test // job 2: price/qty edits and ratio/difference steps on the selected rows
    void edit() {
        v.edit("qty", new BigDecimal("20"), 0);
        eq("2000", val("amount"));
        assertEquals(true, val("ischanged"));
        v.edit("price", new BigDecimal("95"), 0);
        eq("1900", val("amount"));
        line("1", "50");
        v.invokeOperation("refresh");
        sel(1);
        v.edit("viediffer", new BigDecimal("2"));
        eq("100", val("price"));
        eq("48", m.getValue("price", 1));
        eq("480", m.getValue("amount", 1));
        proj().set("vietype", "B");
        m.setValue("viepattern", "1");
        v.edit("vieratio", new BigDecimal("10"));
        eq("52.8", m.getValue("price", 1));
        eq("100", val("price"));
    }

    @Test // job 3: add/sub and batch add/sub
    void steps() {
        v.invokeOperation("batchadd");
        v.invokeOperation("batchsub");
        assertEquals(List.of(SEL, SEL), v.tips);
        eq("100", val("price"));
        assertEquals(false, val("ischanged"));
        sel(0);
        for (String op : new String[] {"add", "add", "sub", "batchadd", "batchsub", "batchsub"}) v.invokeOperation(op);
        eq("100", val("price"));
        v.invokeOperation("sub");
        eq("99", val("price"));
        eq("990", val("amount"));
        assertEquals(true, val("ischanged"));
    }

    @Test // job 4: commit, stored or refused with the reason
    void commit() {
        for (String[] c : new String[][] {{null, "B", "没有修改过的报价行。", "100"}, {"0", "B", "第1行：报价必须大于0。", "100"},
                {"100", "B", "第1行：报价必须低于原报价。", "100"}, {"90", "C", "当前项目不在竞价中，不能提交报价。", "100"},
                {"95", "B", "报价提交成功，共1行。", "95"}}) {
            proj().set("bidstatus", c[1]);
            if (c[0] != null) v.edit("price", new BigDecimal(c[0]), 0);
            sel(0);
            v.invokeOperation("commit");
            assertEquals("提交报价处理结果: " + c[2], last(v.messages));
            eq(c[3], line(s.supplier()).get("price"));
            assertEquals(false, val("ischanged"));
            assertEquals(0, g.getSelectRows().length);
        }
        eq("950", line(s.supplier()).get("amount"));
        assertEquals(1, val("rank"));
    }

    @Test // job 5: refresh, auto-refresh and round end
    void refresh() {
        DynamicObject o = line(s.otherSupplier());
        o.set("price", new BigDecimal("101"));
        kd.bos.orm.MemoryStore.rows("tnd_vieonline").clear();
        v.invokeOperation("refresh");
        assertEquals(1, val("rank"));
        assertTrue(q("tnd_vieonline").isEmpty(), "a refresh only touches an existing online record");
        o.set("price", new BigDecimal("99"));
        CountDown rf = v.getControl("autorefresh_cd"), ap = v.getControl("countdownap");
        rf.end();
        assertEquals(2, val("rank"));
        assertEquals("started", rf.getState());
        o.set("price", new BigDecimal("102"));
        ap.end();
        assertEquals(1, val("rank"));
        assertEquals("started", ap.getState());
        assertTrue(v.tips.isEmpty());
        proj().set("bidstatus", "C");
        ap.end();
        assertEquals("C", m.getValue("bidstatusval"));
        assertEquals(List.of("本轮竞价已结束。"), v.tips);
    }

    @Test // job 6: attachments of the quote bill
    void attachment() {
        String bill = "" + s.quoteBill();
        save("bos_attachment", "finterid", bill, "fbilltype", "tnd_quotebill", "fattachmentpanel", "attachmentpanel",
                "fattachmentname", "a.txt", "url", "u/a", "uid", "1");
        v.invokeOperation("attachment");
        FormView a = last(v.children);
        assertEquals("tnd_vie_attachment", a.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, a.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(1, a.getModel().getEntryRowCount(E));
        eq("100", a.getModel().getValue("price", 0));
        AttachmentPanel p = a.getControl("attachmentpanel");
        assertEquals("a.txt", p.getAttachmentData().get(0).get("name"));
        assertNull(a.enabled.get("attachmentpanel"));
        p.upload("b.txt", new byte[] {7});
        a.invokeOperation("confirm");
        assertEquals("附件上传成功。", last(a.messages));
        assertEquals(2, q("bos_attachment", "finterid", bill, "fbilltype", "tnd_quotebill").size());
        String url = q("bos_attachment", "fattachmentname", "b.txt").get(0).getString("url");
        assertFalse(FileServiceFactory.isTemp(url));
        assertArrayEquals(new byte[] {7}, FileServiceFactory.read(url));
        p.remove("b.txt");
        assertEquals(List.of("a.txt"), q("bos_attachment", "finterid", bill).stream().map(r -> r.getString("fattachmentname")).toList());
        BusinessDataServiceHelper.loadSingle(s.quoteBill(), "tnd_quotebill").set("billstatus", "C");
        v.invokeOperation("attachment");
        assertEquals(false, last(v.children).enabled.get("attachmentpanel"));
    }

    @Test // job 7: analysis and log lists
    void lists() {
        save("tnd_vieanalyze", "project", s.project(), "supplier", s.supplier());
        save("tnd_vieanalyze", "project", s.project(), "supplier", s.otherSupplier());
        save("tnd_vieanalyze", "project", 1L, "supplier", s.supplier());
        save(LOG, "project", s.project(), "entitykey", "src_competebill", "turns", "2");
        save(LOG, "project", s.project(), "entitykey", "x", "turns", "1");
        for (long sup : new long[] {s.supplier(), 0}) {
            v.getFormShowParameter().setCustomParam("supplierid", sup);
            v.invokeOperation("analyse");
            ListView l = (ListView) last(v.children);
            assertEquals("tnd_vieanalyze", l.getEntityId());
            assertEquals(List.of(s.supplier()), l.rows.stream().map(r -> r.getLong("supplier")).toList());
        }
        v.invokeOperation("logquery");
        ListView l = (ListView) last(v.children);
        assertEquals(LOG, l.getEntityId());
        assertEquals(List.of("enter"), l.rows.stream().map(r -> r.getString("operatetype")).toList());
    }

    @Test // job 8: previous round's prices
    void lastQuote() {
        v.invokeOperation("lastquotedate");
        assertEquals(List.of("没有上一轮报价。"), v.tips);
        eq("100", val("price"));
        line("2", "90");
        v.getFormShowParameter().setCustomParam("vieturns", 2);
        v.invokeOperation("refresh");
        assertEquals(1, m.getEntryRowCount(E));
        eq("90", val("price"));
        v.invokeOperation("lastquotedate");
        eq("100", val("price"));
        eq("1000", val("amount"));
        assertEquals(true, val("ischanged"));
    }

    @Test // job 9: batch download of the selected rows' attachments
    void download() {
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.add(save("bos_attachment", "url", "f/1"));
        line(s.supplier()).set("purlistentry_fj", c);
        v.invokeOperation("refresh");
        v.invokeOperation("batchdownload");
        assertEquals(List.of(SEL), v.tips);
        assertTrue(v.downloads.isEmpty());
        sel(0);
        v.invokeOperation("batchdownload");
        assertEquals(List.of("f/1"), v.downloads);
    }

    @Test // job 10: closing the hall
    void close() {
        v.close();
        assertFalse(v.closed);
        assertEquals(List.of("当前项目正在竞价中，请勿关闭竞价大厅。"), v.tips);
        proj().set("bidstatus", "C");
        v.invokeOperation("refresh");
        v.close();
        assertTrue(v.closed);
        assertEquals("0", online());
        assertEquals(1, q(LOG, "project", s.project(), "supplier", s.supplier(), "turns", "1", "operatetype", "exit").size());
        assertTrue(((FormView) v.getParentView()).operations.contains("refresh"));
    }

    @Test // job 11: cost detail hyperlink through the registry
    void costDetail() {
        FormView c = open(s, "tnd_vie_costdetail");
        c.getModel().createNewEntryRow(E);
        c.getModel().setValue("material", s.material(), 0);
        ((EntryGrid) c.getControl(E)).hyperClick("material", 0);
        BillShowParameter p = (BillShowParameter) last(c.shown);
        assertEquals("bd_material", p.getFormId());
        assertEquals(s.material(), p.getPkId());
        assertTrue(last(c.children).opened);
    }
}
