/*
 * Checks the supplier's online bidding hall, tnd_vie_online, end to end. Before each test the
 * sample is seeded again and the hall is opened from the main page, so every test starts from one
 * row at price 100 for the user's supplier against a competing 98. Tests drive the view the way a
 * user would: cell edits, row selection, operations and countdown ends. They then read back the
 * entry grid, the view's messages and tips, its child views and the stored price list, online and
 * log rows. Changes made to loaded project or price list objects are followed by a refresh or
 * countdown end so the hall reads them again.
 */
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
    /**
     * Entity keys used in the tests, and the tip an operation that needs a selection gives when no
     * row is selected.
     */
    static final String ENTRY = "entryentity", PURLIST = "src_purlistf7", OPERATE_LOG = "tnd_bizoperatelog",
            SELECT_TIP = "请选择要执行的数据。";
    /**
     * Rebuilt by hall() before each test, so no state carries over between tests.
     */
    Sample sample;
    FormView view;
    IDataModel model;
    EntryGrid grid;

    @BeforeEach
    void hall() {
        sample = seed();
        view = open(sample, "tnd_vie_online");
        model = view.getModel();
        grid = view.getControl(ENTRY);
    }

    /**
     * Throws on an empty list; the tests call it only after a step that adds at least one entry.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Compares with compareTo, so the scale is ignored: "100" matches 100.00, where equals would
     * not.
     */
    static void assertDecimal(String exp, Object act) {
        assertEquals(0, new BigDecimal(exp).compareTo(dec(act)), exp + " vs " + act);
    }

    /**
     * Starts from id != 0 so that and() always has a filter to extend; with no pairs it returns
     * every row of the entity that has an id.
     */
    static List<DynamicObject> query(String entity, Object... kv) {
        QFilter filter = new QFilter("id", "!=", 0);
        for (int i = 0; i < kv.length; i += 2) {
            filter.and((String) kv[i], "=", kv[i + 1]);
        }
        return QueryServiceHelper.query(entity, "*", filter.toArray());
    }

    DynamicObject project() {
        return BusinessDataServiceHelper.loadSingle(sample.project(), "tnd_project");
    }

    /**
     * The seed stores one round-1 line per supplier, so get(0) is that supplier's only line.
     */
    DynamicObject line(long sup) {
        return query(PURLIST, "supplier", sup, "turns", "1").get(0);
    }

    /**
     * Adds a price list line for the user's supplier with quantity 10 and no amount; the hall
     * shows it only after a refresh.
     */
    void line(String turns, String price) {
        save(PURLIST, "project", sample.project(), "supplier", sample.supplier(), "turns", turns, "billtype", "2",
                "material", sample.material(), "qty", BigDecimal.TEN, "price", new BigDecimal(price));
    }

    Object firstRow(String key) {
        return model.getValue(key, 0);
    }

    /**
     * Passes the row both as the selection and as the focused row.
     */
    void select(int row) {
        grid.selectRows(new int[] {row}, row);
    }

    /**
     * Reads the user's round-1 online record; get(0) fails when no such record exists.
     */
    String online() {
        return query("tnd_vieonline", "project", sample.project(), "supplier", sample.supplier(), "turns", "1").get(0)
                .getString("onlinestatus");
    }

    @Test // entering the hall
    void enter() {
        // Only the user's supplier's line is shown, although the competitor's 98 line is stored
        // too.
        assertEquals(1, model.getEntryRowCount(ENTRY));
        assertDecimal("100", firstRow("price"));
        // 100 ranks second because the other supplier quotes 98.
        assertEquals(2, firstRow("rank"));
        DynamicObject head = model.getDataEntity();
        assertEquals("2", head.getString("viepattern"));
        assertDecimal("5", head.get("vieratio"));
        assertDecimal("1", head.get("viediffer"));
        // The project's refreshtimes of 30 appears on the head as tndrefreshtimes and as the
        // duration of the auto-refresh countdown.
        assertEquals(30, head.getInt("tndrefreshtimes"));
        CountDown ap = view.getControl("countdownap"), rf = view.getControl("autorefresh_cd");
        assertEquals("started", ap.getState());
        assertEquals("started", rf.getState());
        assertEquals(30, rf.getDuration());
        // The seed sets vieenddate 600 000 ms ahead, which is 600 s; the lower bound leaves room
        // for time spent before the countdown starts.
        assertTrue(ap.getDuration() > 590 && ap.getDuration() <= 600);
        // The hall registers its page id in the object pool under a key built from the parent
        // view, tnd_quotebill and "project_turn".
        assertEquals(view.getPageId(), PdsObjectPools.getInstance(
                PdsCommonUtils.getPageIdKey(view.getParentView(), "tnd_quotebill", sample.project() + "_1")));
        // On entry the online status holds a timestamp in yyyy-MM-dd HH:mm:ss form.
        assertTrue(online().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Entering writes exactly one enter log for this project, supplier and round.
        assertEquals(1, query(OPERATE_LOG, "project", sample.project(), "supplier", sample.supplier(), "turns", "1",
                "entitykey", "src_competebill", "operatetype", "enter").size());
    }

    @Test // price/qty edits and ratio/difference steps on the selected rows
    void edit() {
        // Amount follows qty times price: 20 × 100 = 2000.
        view.edit("qty", new BigDecimal("20"), 0);
        assertDecimal("2000", firstRow("amount"));
        assertEquals(true, firstRow("ischanged"));
        // 95 × 20 = 1900.
        view.edit("price", new BigDecimal("95"), 0);
        assertDecimal("1900", firstRow("amount"));
        // A second round-1 line at 50 becomes row 1 after the refresh, and only that row is
        // selected.
        line("1", "50");
        view.invokeOperation("refresh");
        select(1);
        // Difference step on the selected row only: 50 − 2 = 48, amount 48 × 10 = 480, and row 0
        // keeps 100.
        view.edit("viediffer", new BigDecimal("2"));
        assertDecimal("100", firstRow("price"));
        assertDecimal("48", model.getValue("price", 1));
        assertDecimal("480", model.getValue("amount", 1));
        // With vietype B and pattern 1, the ratio is applied upward to the current 48: 48 × 1.10 =
        // 52.8.
        project().set("vietype", "B");
        model.setValue("viepattern", "1");
        view.edit("vieratio", new BigDecimal("10"));
        assertDecimal("52.8", model.getValue("price", 1));
        assertDecimal("100", firstRow("price"));
    }

    @Test // add/sub and batch add/sub
    void steps() {
        // Without a selection, each batch operation only tips and changes nothing.
        view.invokeOperation("batchadd");
        view.invokeOperation("batchsub");
        assertEquals(List.of(SELECT_TIP, SELECT_TIP), view.tips);
        assertDecimal("100", firstRow("price"));
        assertEquals(false, firstRow("ischanged"));
        select(0);
        // Each step moves the price by the seeded viediffer of 1: +1 +1 −1 +1 −1 −1 nets zero, so
        // the price returns to 100.
        for (String op : new String[] {"add", "add", "sub", "batchadd", "batchsub", "batchsub"}) {
            view.invokeOperation(op);
        }
        assertDecimal("100", firstRow("price"));
        // A single sub: 100 − 1 = 99, amount 99 × 10 = 990.
        view.invokeOperation("sub");
        assertDecimal("99", firstRow("price"));
        assertDecimal("990", firstRow("amount"));
        assertEquals(true, firstRow("ischanged"));
    }

    @Test // commit, stored or refused with the reason
    void commit() {
        // Each case gives the price to enter (null means no edit), the bidstatus, the expected
        // result and the stored price. The cases cover no changed row, a zero price, a price not
        // below the original, a project that is not bidding, and a valid 95.
        for (String[] c : new String[][] {{null, "B", "没有修改过的报价行。", "100"}, {"0", "B", "第1行：报价必须大于0。", "100"},
                {"100", "B", "第1行：报价必须低于原报价。", "100"}, {"90", "C", "当前项目不在竞价中，不能提交报价。", "100"},
                {"95", "B", "报价提交成功，共1行。", "95"}}) {
            project().set("bidstatus", c[1]);
            if (c[0] != null) {
                view.edit("price", new BigDecimal(c[0]), 0);
            }
            select(0);
            view.invokeOperation("commit");
            // Every attempt, refused or not, ends with a message that holds the reason.
            assertEquals("提交报价处理结果: " + c[2], last(view.messages));
            // Refused commits leave the stored price at 100; only the last case stores 95.
            assertDecimal(c[3], line(sample.supplier()).get("price"));
            // After each commit attempt the row is no longer flagged changed and the selection is
            // cleared.
            assertEquals(false, firstRow("ischanged"));
            assertEquals(0, grid.getSelectRows().length);
        }
        // Stored amount 95 × 10 = 950, and 95 beats the competitor's 98, so the rank becomes 1.
        assertDecimal("950", line(sample.supplier()).get("amount"));
        assertEquals(1, firstRow("rank"));
    }

    @Test // refresh, auto-refresh and round end
    void refresh() {
        // The competitor's stored line is changed in place; each refresh or countdown end below
        // must read it again for the rank to move.
        DynamicObject o = line(sample.otherSupplier());
        o.set("price", new BigDecimal("101"));
        // Empties the online records so the test can show that a refresh does not create one.
        kd.bos.orm.MemoryStore.rows("tnd_vieonline").clear();
        view.invokeOperation("refresh");
        assertEquals(1, firstRow("rank"));
        assertTrue(query("tnd_vieonline").isEmpty(), "a refresh only touches an existing online record");
        o.set("price", new BigDecimal("99"));
        CountDown rf = view.getControl("autorefresh_cd"), ap = view.getControl("countdownap");
        // The end of the auto-refresh countdown re-ranks (99 beats 100, so rank 2) and starts the
        // countdown again.
        rf.end();
        assertEquals(2, firstRow("rank"));
        assertEquals("started", rf.getState());
        o.set("price", new BigDecimal("102"));
        // At the round countdown end, while the project is still bidding, the hall re-ranks and
        // restarts the countdown without a tip.
        ap.end();
        assertEquals(1, firstRow("rank"));
        assertEquals("started", ap.getState());
        assertTrue(view.tips.isEmpty());
        // Once bidstatus is C, the round end shows the status and tips that the round has ended.
        project().set("bidstatus", "C");
        ap.end();
        assertEquals("C", model.getValue("bidstatusval"));
        assertEquals(List.of("本轮竞价已结束。"), view.tips);
    }

    @Test // attachments of the quote bill
    void attachment() {
        // Attachments are matched by the quote bill id in string form.
        String bill = "" + sample.quoteBill();
        save("bos_attachment", "finterid", bill, "fbilltype", "tnd_quotebill", "fattachmentpanel", "attachmentpanel",
                "fattachmentname", "a.txt", "url", "u/a", "uid", "1");
        view.invokeOperation("attachment");
        FormView a = last(view.children);
        assertEquals("tnd_vie_attachment", a.getFormShowParameter().getFormId());
        // The attachment form opens modally and shows the user's line at price 100 and the stored
        // a.txt.
        assertEquals(ShowType.Modal, a.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(1, a.getModel().getEntryRowCount(ENTRY));
        assertDecimal("100", a.getModel().getValue("price", 0));
        AttachmentPanel p = a.getControl("attachmentpanel");
        assertEquals("a.txt", p.getAttachmentData().get(0).get("name"));
        // While the bill is at status A, the panel's enabled state is never set.
        assertNull(a.enabled.get("attachmentpanel"));
        p.upload("b.txt", new byte[] {7});
        // Confirming keeps the upload: a second row is stored for the bill, and its file is no
        // longer a temporary one and holds the uploaded bytes.
        a.invokeOperation("confirm");
        assertEquals("附件上传成功。", last(a.messages));
        assertEquals(2, query("bos_attachment", "finterid", bill, "fbilltype", "tnd_quotebill").size());
        String url = query("bos_attachment", "fattachmentname", "b.txt").get(0).getString("url");
        assertFalse(FileServiceFactory.isTemp(url));
        assertArrayEquals(new byte[] {7}, FileServiceFactory.read(url));
        // Removing b.txt deletes its row and leaves a.txt.
        p.remove("b.txt");
        assertEquals(List.of("a.txt"), query("bos_attachment", "finterid", bill).stream()
                .map(r -> r.getString("fattachmentname")).toList());
        // With the bill at status C, the panel of a newly opened attachment form is disabled.
        BusinessDataServiceHelper.loadSingle(sample.quoteBill(), "tnd_quotebill").set("billstatus", "C");
        view.invokeOperation("attachment");
        assertEquals(false, last(view.children).enabled.get("attachmentpanel"));
    }

    @Test // analysis and log lists
    void lists() {
        // Two rows belong to this project and one to another project (id 1); two logs differ from
        // the entry log in round or entitykey.
        save("tnd_vieanalyze", "project", sample.project(), "supplier", sample.supplier());
        save("tnd_vieanalyze", "project", sample.project(), "supplier", sample.otherSupplier());
        save("tnd_vieanalyze", "project", 1L, "supplier", sample.supplier());
        save(OPERATE_LOG, "project", sample.project(), "entitykey", "src_competebill", "turns", "2");
        save(OPERATE_LOG, "project", sample.project(), "entitykey", "x", "turns", "1");
        // Whether supplierid is the user's supplier or 0, the analysis list holds only that
        // supplier's row of this project.
        for (long sup : new long[] {sample.supplier(), 0}) {
            view.getFormShowParameter().setCustomParam("supplierid", sup);
            view.invokeOperation("analyse");
            ListView l = (ListView) last(view.children);
            assertEquals("tnd_vieanalyze", l.getEntityId());
            assertEquals(List.of(sample.supplier()), l.rows.stream().map(r -> r.getLong("supplier")).toList());
        }
        view.invokeOperation("logquery");
        ListView l = (ListView) last(view.children);
        assertEquals(OPERATE_LOG, l.getEntityId());
        // Only the enter log written on opening matches; the round-2 log and the log with the
        // other entitykey are left out.
        assertEquals(List.of("enter"), l.rows.stream().map(r -> r.getString("operatetype")).toList());
    }

    @Test // previous round's prices
    void lastQuote() {
        // In round 1 there is no previous round, so the hall only tips.
        view.invokeOperation("lastquotedate");
        assertEquals(List.of("没有上一轮报价。"), view.tips);
        assertDecimal("100", firstRow("price"));
        // A round-2 line at 90 becomes the only row once the hall is refreshed in round 2.
        line("2", "90");
        view.getFormShowParameter().setCustomParam("vieturns", 2);
        view.invokeOperation("refresh");
        assertEquals(1, model.getEntryRowCount(ENTRY));
        assertDecimal("90", firstRow("price"));
        // Copies round 1's 100 into the row: amount 100 × 10 = 1000, and the row is flagged
        // changed.
        view.invokeOperation("lastquotedate");
        assertDecimal("100", firstRow("price"));
        assertDecimal("1000", firstRow("amount"));
        assertEquals(true, firstRow("ischanged"));
    }

    @Test // batch download of the selected rows' attachments
    void download() {
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.add(save("bos_attachment", "url", "f/1"));
        // Attaches the file to the stored line; the refresh loads it into the grid.
        line(sample.supplier()).set("purlistentry_fj", c);
        view.invokeOperation("refresh");
        // Without a selection the hall tips and downloads nothing.
        view.invokeOperation("batchdownload");
        assertEquals(List.of(SELECT_TIP), view.tips);
        assertTrue(view.downloads.isEmpty());
        select(0);
        view.invokeOperation("batchdownload");
        assertEquals(List.of("f/1"), view.downloads);
    }

    @Test // closing the hall
    void close() {
        // While the project is bidding, closing is refused with a tip.
        view.close();
        assertFalse(view.closed);
        assertEquals(List.of("当前项目正在竞价中，请勿关闭竞价大厅。"), view.tips);
        project().set("bidstatus", "C");
        // The refresh makes the hall read bidstatus C before the second close.
        view.invokeOperation("refresh");
        view.close();
        assertTrue(view.closed);
        // Closing sets the online status to "0", writes one exit log and runs refresh on the
        // parent view.
        assertEquals("0", online());
        assertEquals(1, query(OPERATE_LOG, "project", sample.project(), "supplier", sample.supplier(), "turns", "1",
                "operatetype", "exit").size());
        assertTrue(((FormView) view.getParentView()).operations.contains("refresh"));
    }

    @Test // cost detail hyperlink through the registry
    void costDetail() {
        // Opened on its own form; a hyperlink click on the material cell shows bd_material with
        // the material as pk, and that child view opens.
        FormView c = open(sample, "tnd_vie_costdetail");
        c.getModel().createNewEntryRow(ENTRY);
        c.getModel().setValue("material", sample.material(), 0);
        ((EntryGrid) c.getControl(ENTRY)).hyperClick("material", 0);
        BillShowParameter p = (BillShowParameter) last(c.shown);
        assertEquals("bd_material", p.getFormId());
        assertEquals(sample.material(), p.getPkId());
        assertTrue(last(c.children).opened);
    }
}
