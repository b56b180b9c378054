package kd.scm.tnd.formplugin.edit;

import static kd.bos.form.MessageBoxResult.*;
import static kd.scm.tnd.sample.TndSampleHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.datamodel.*;
import kd.bos.form.*;
import kd.bos.form.field.*;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.*;

class TndBillTest {
	static final String Q = "tnd_quotebill", T = "tnd_tenderbill", PAY = "tnd_payment", DOC = "src_biddoc_tnd";
	static final List<String> BILLS = List.of(Q, T);
	Sample s;
	DynamicObject P, S, O;

	@BeforeEach void init() { s = seed(); P = ld(s.project(), "tnd_project"); S = ld(s.supplier(), "bd_supplier"); O = ld(s.otherSupplier(), "bd_supplier"); }
	static DynamicObject ld(Object id, String e) { return BusinessDataServiceHelper.loadSingle(id, e); }
	static DynamicObject o(Object... kv) { DynamicObject d = new DynamicObject(null); for (int i = 0; i < kv.length; i += 2) d.set((String) kv[i], kv[i + 1]); return d; }
	static DynamicObjectCollection rows(DynamicObject... r) { return new DynamicObjectCollection(null, null, List.of(r)); }
	static BillShowParameter bp(String f, Object pk) { BillShowParameter p = new BillShowParameter(); p.setFormId(f); p.setAppId("tnd"); p.setPkId(pk); return p; }
	FormView pur(FormView from, String f, Object pk) { RequestContext.set(s.user(), "1"); return from.showView(bp(f, pk)); }
	FormView pur(String f, Object pk) { return pur(FormView.mainPage(), f, pk); }
	// supplier side bound without preOpenForm (the licence gate is never passed)
	FormView sup(String f, Object pk, Consumer<FormView> pre) {
		RequestContext.set(s.user(), "3");
		FormView v = new FormView(bp(f, pk), FormView.mainPage());
		pre.accept(v);
		v.open(false);
		return v;
	}
	FormView sup(String f, Object pk) { return sup(f, pk, x -> {}); }
	Object bill(String f, Object... kv) {
		List<Object> l = new ArrayList<>(List.of("project", P, "supplier", S, "billstatus", "A", "bizstatus", "A", "iscompete", false, "isfinish", false));
		l.addAll(List.of(kv));
		return save(f, l.toArray()).getPkValue();
	}
	static void vis(FormView v, Boolean b, String... k) { for (String x : k) assertEquals(b, v.visible.get(x), x); }

	@Test void job1LicenceRefusesSupplierSide() {
		for (Object[] fp : new Object[][] { { Q, s.quoteBill() }, { Q, null }, { T, bill(T) }, { T, null } }) {
			String f = (String) fp[0];
			FormView b = sup(f, fp[1]), v = FormView.mainPage().showView(bp(f, fp[1])), p = pur(f, fp[1]);
			assertFalse(v.opened);
			assertTrue(v.cancelMessage.contains("licence"), v.cancelMessage);
			assertEquals(fp[1] == null ? List.of(v.cancelMessage) : List.of(), b.messages);
			assertTrue(p.opened && p.messages.isEmpty());
		}
	}

	@Test void job2Buttons() {
		FormView a = sup(Q, s.quoteBill());
		vis(a, false, "bar_audit", "bar_unaudit", "bar_save", "encrypt");
		vis(a, null, "bar_viehall", "answerque", "bar_vieanalyse");
		save("tnd_supencryptdetail", "project", P, "supplier", S, "bizstatus", "B");
		save("tnd_supencryptdetail", "project", P, "supplier", O, "bizstatus", "C");
		Object fin = bill(Q, "iscompete", true, "isfinish", true);
		FormView b = sup(Q, fin);
		vis(b, true, "bar_audit", "bar_unaudit", "bar_save", "encrypt");
		vis(b, false, "bar_viehall");
		vis(sup(Q, bill(Q)), null, "bar_audit", "bar_viehall");
		vis(pur(Q, fin), false, "answerque", "changequery", "bidchange", "encrypt", "bar_viehall", "bar_vieanalyse");
		FormView t = pur(T, bill(T));
		vis(t, false, "answerque", "changequery", "bidchange");
		vis(t, true, "encrypt");
		vis(pur(T, bill(T, "supplier", O)), false, "encrypt");
	}

	@Test void job3Operations() {
		DynamicObject p2 = save("tnd_project");
		for (String e : List.of("tnd_vieanalyze", "tnd_supencryptdetail")) {
			save(e, "project", P, "supplier", S, "bizstatus", "B");
			save(e, "project", P, "supplier", O, "bizstatus", "B");
			save(e, "project", p2, "supplier", S, "bizstatus", "B");
		}
		for (String f : BILLS) {
			FormView v = pur(f, bill(f));
			for (String op : List.of("analyse", "encrypt", "save")) v.invokeOperation(op);
			assertEquals("1", v.getModel().getValue("origin"));
			List<String> lists = new ArrayList<>();
			for (FormView c : v.children) {
				ListView l = (ListView) c;
				lists.add(l.getEntityId());
				assertEquals(ShowType.MainNewTabPage, l.getFormShowParameter().getOpenStyle().getShowType());
				assertEquals(List.of(s.supplier()), l.rows.stream().map(r -> r.getLong("supplier.id")).toList());
			}
			assertEquals(f == Q ? List.of("tnd_vieanalyze", "tnd_supencryptdetail") : List.of("tnd_supencryptdetail"), lists);
			FormView b = sup(f, bill(f));
			b.invokeOperation("save");
			assertEquals("2", b.getModel().getValue("origin"));
		}
	}

	@Test void job4VieHall() {
		FormView q = pur(Q, s.quoteBill());
		q.invokeOperation("viehall");
		q.invokeOperation("viehall");
		FormView h = q.children.get(0);
		FormShowParameter p = h.getFormShowParameter();
		assertTrue(h.opened);
		assertSame(h, q.children.get(1));
		assertEquals("tnd_vie_online", p.getFormId());
		assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
		assertEquals(List.of(s.project(), 1, s.supplier(), s.quoteBill()), Stream.of("projectid", "vieturns", "supplierid", "billid").map(p.getCustomParams()::get).toList());
		FormView n = pur(Q, bill(Q));
		n.invokeOperation("viehall");
		assertTrue(n.children.isEmpty());
		assertEquals(List.of("请选择有效的电子竞价项目。"), n.tips);
	}

	@Test void job5SubmitAudit() {
		for (String f : BILLS) {
			FormView main = FormView.mainPage(), v = pur(main, f, bill(f, "billstatus", "C"));
			assertFalse(v.invokeOperation("submit").isShowMessage());
			assertFalse(v.invokeOperation("audit").isShowMessage());
			assertEquals(List.of("华东建材\n钢管采购\n" + (f == Q ? "报价成功。" : "投标成功。")), v.successes);
			v.invokeOperation("unaudit");
			assertEquals(List.of("refresh", "refresh"), main.operations);
			assertEquals(List.of("submit", "audit", "refresh", "unaudit", "refresh"), v.operations);
			FormView w = pur(f, bill(f));
			assertTrue(w.invokeOperation("audit").isShowMessage());
			assertTrue(w.successes.isEmpty());
		}
	}

	@Test void job6CloseAsks() {
		for (String f : BILLS) {
			Object id = bill(f, "bizstatus", "B");
			FormView v = pur(f, id), c = pur(f, id);
			v.close();
			v.answer(No);
			assertFalse(v.closed);
			v.answer(Yes);
			assertTrue(v.closed);
			assertEquals(1, v.confirms.size());
			c.getPageCache().put("pdsCompDataChangeCallBackKey", "1");
			for (FormView x : List.of(c, pur(f, bill(f, "bizstatus", "C")), pur(f, bill(f, "billstatus", "B")))) {
				x.close();
				assertTrue(x.closed && x.confirms.isEmpty());
			}
		}
	}

	@Test void job7DefaultTemplate() {
		DynamicObject n = save("pds_biznode", "number", T, "bizobject", T);
		save("pds_template", "biznode", save("pds_biznode", "bizobject", Q), "isdefault", true);
		save("pds_template", "biznode", n, "isdefault", false);
		DynamicObject d = save("pds_template", "biznode", n, "isdefault", true), m = save("pds_template", "biznode", n);
		assertEquals(d.getPkValue(), pur(T, null).getModel().getDataEntity().get("template.id"));
		assertEquals(m.getPkValue(), pur(T, bill(T, "template", m)).getModel().getDataEntity().get("template.id"));
	}

	@Test void job8Payment() {
		DynamicObject p = save(PAY, "paystatus", "A", "amount", new BigDecimal("500"), "payamount", BigDecimal.ZERO, "entrystatus", "A");
		FormView main = FormView.mainPage(), v = pur(main, PAY, p.getPkValue());
		IDataModel m = v.getModel();
		assertEquals(new BigDecimal("500"), m.getValue("payamount"));
		assertNotNull(m.getValue("paydate"));
		assertFalse(m.getDataChanged());
		assertTrue(v.enabled.isEmpty());
		FormView created = open(s, PAY);
		assertTrue(created.opened);
		assertEquals("A", created.getModel().getValue("paystatus"));
		assertNotNull(created.getModel().getValue("paydate"));
		assertTrue(created.enabled.isEmpty());
		v.invokeOperation("submit");
		v.invokeOperation("unsubmit");
		assertEquals(List.of("refresh", "refresh"), main.operations);
		v.close();
		assertFalse(v.closed);
		v.answer(Yes);
		assertTrue(v.closed);
		p.set("payamount", BigDecimal.TEN);
		FormView x = pur(PAY, p.getPkValue());
		assertEquals(BigDecimal.TEN, x.getModel().getValue("payamount"));
		p.set("entrystatus", "B");
		x.close();
		assertTrue(x.closed && x.confirms.isEmpty());
		FormView y = sup(PAY, save(PAY, "paystatus", "B", "payamount", BigDecimal.TEN).getPkValue(), z -> {
			((DecimalEdit) z.getControl("payamount")).setMustInput(true);
			((DateTimeEdit) z.getControl("paydate")).setMustInput(true);
		});
		assertEquals(Map.of("payamount", false, "paydate", false, "remark", false), y.enabled);
		assertFalse(((DecimalEdit) y.getControl("payamount")).isMustInput() || ((DateTimeEdit) y.getControl("paydate")).isMustInput());
	}

	@Test void job9BidDocCopiesInvitedPackages() {
		save("src_project", "id", s.project(), "managetype", "2");
		DynamicObject p1 = save("src_package"), p2 = save("src_package");
		Object t = bill(T);
		save("src_biddoc_src", "parentid", String.valueOf(t), "entryentity",
				rows(o("package", p1, "packfiletype", "1", "remark", "x"), o("package", p2, "packfiletype", "2"), o("packfiletype", "3")));
		save("src_supplier_invite", "parentid", String.valueOf(s.project()), "entrysupplier", rows(o("package", p1, "suppliertype", "bd_supplier", "supplier", S, "isinvite", true),
				o("package", p2, "suppliertype", "bd_supplier", "supplier", S, "isinvite", false), o("package", p2, "suppliertype", "bd_supplier", "supplier", O, "isinvite", true)));
		DynamicObjectCollection r = pur(pur(T, t), DOC, null).getModel().getEntryEntity("entryentity");
		assertEquals(1, r.size());
		assertEquals(Arrays.asList(p1.getPkValue(), "1", s.project(), "bd_supplier", s.supplier(), "2", null),
				Stream.of("package.id", "packfiletype", "project.id", "suppliertype", "supplier.id", "billtype", "remark").map(r.get(0)::get).toList());
		Object t2 = bill(T, "issplitdoc", true);
		save(DOC, "id", t2, "entryentity", rows(o("package", p1, "packfiletype", "9")));
		assertEquals("9", pur(pur(T, t2), DOC, null).getModel().getValue("packfiletype", 0));
	}

	@Test void job10FileReqBySplitDoc() {
		Object t = bill(T);
		for (boolean split : new boolean[] { true, false }) {
			P.set("issplitdoc", split);
			assertEquals(split, pur(pur(T, t), DOC, null).visible.get("filereq"));
		}
		assertNull(pur(DOC, null).visible.get("filereq"));
	}
}
