/*
 * Checks the purchaser and supplier sides of the quote, tender, payment and bid document forms.
 * Each test reseeds the sample and reloads its project and suppliers. Views are opened as a
 * purchaser (user type 1) through showView, or as a supplier (type 3) by binding a FormView
 * directly. Because RequestContext holds one signed-in user at a time, the type in force is the
 * one set by the most recent open. The tests assert what the plugins set on a view (visibility,
 * enabled state, model values), the child views and lists they open, and the messages, confirms
 * and operations they record.
 */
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
	/**
	 * Form and entity keys; BILLS holds the two bill forms that share their button and operation
	 * rules.
	 */
	static final String QUOTE = "tnd_quotebill", TENDER = "tnd_tenderbill", PAY = "tnd_payment", DOC = "src_biddoc_tnd";
	static final List<String> BILLS = List.of(QUOTE, TENDER);
	Sample sample;
	/**
	 * Reloaded by init() after each seed, so every test sees fresh ids.
	 */
	DynamicObject project, supplier, otherSupplier;

	@BeforeEach void init() {
		sample = seed();
		project = load(sample.project(), "tnd_project");
		supplier = load(sample.supplier(), "bd_supplier");
		otherSupplier = load(sample.otherSupplier(), "bd_supplier");
	}
	static DynamicObject load(Object id, String entity) {
		return BusinessDataServiceHelper.loadSingle(id, entity);
	}
	/**
	 * Builds an entry row with no entity type from alternating key and value pairs, for nested
	 * collections.
	 */
	static DynamicObject row(Object... kv) {
		DynamicObject entry = new DynamicObject(null);
		for (int i = 0; i < kv.length; i += 2) {
			entry.set((String) kv[i], kv[i + 1]);
		}
		return entry;
	}
	static DynamicObjectCollection rows(DynamicObject... entries) {
		return new DynamicObjectCollection(null, null, List.of(entries));
	}
	static BillShowParameter billParameter(String formId, Object pk) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setAppId("tnd");
		parameter.setPkId(pk);
		return parameter;
	}
	/**
	 * Switches the signed-in user to type 1 before showing, so this and later opens run as the
	 * purchaser.
	 */
	FormView openAsPurchaser(FormView from, String formId, Object pk) {
		RequestContext.set(sample.user(), "1");
		return from.showView(billParameter(formId, pk));
	}
	FormView openAsPurchaser(String formId, Object pk) {
		return openAsPurchaser(FormView.mainPage(), formId, pk);
	}
	/** supplier side bound without preOpenForm (the licence gate is never passed) */
	FormView openAsSupplier(String formId, Object pk, Consumer<FormView> pre) {
		// Type 3 stays in force for any view opened afterwards until another open switches it.
		RequestContext.set(sample.user(), "3");
		FormView view = new FormView(billParameter(formId, pk), FormView.mainPage());
		// Runs before open, so a test can set control state that the plugins must then change.
		pre.accept(view);
		view.open(false);
		return view;
	}
	FormView openAsSupplier(String formId, Object pk) {
		return openAsSupplier(formId, pk, x -> {});
	}
	/**
	 * The defaults are set first and the given pairs afterwards, so a later key replaces its
	 * default; for example bill(QUOTE, "iscompete", true) saves iscompete as true.
	 */
	Object bill(String formId, Object... kv) {
		List<Object> values = new ArrayList<>(List.of("project", project, "supplier", supplier, "billstatus", "A",
				"bizstatus", "A", "iscompete", false, "isfinish", false));
		values.addAll(List.of(kv));
		return save(formId, values.toArray()).getPkValue();
	}
	/**
	 * An expected value of null means the plugins never set the key's visibility.
	 */
	static void assertVisible(FormView view, Boolean expected, String... keys) {
		for (String key : keys) {
			assertEquals(expected, view.visible.get(key), key);
		}
	}

	@Test void licenceRefusesSupplierSide() {
		// Covers an existing and a new bill of each form.
		for (Object[] fp : new Object[][] { { QUOTE, sample.quoteBill() }, { QUOTE, null },
				{ TENDER, bill(TENDER) }, { TENDER, null } }) {
			String f = (String) fp[0];
			// The direct supplier open sets type 3, so v is shown through the main page as a
			// supplier and is refused. p then switches to the purchaser.
			FormView b = openAsSupplier(f, fp[1]), v = FormView.mainPage().showView(billParameter(f, fp[1])),
					p = openAsPurchaser(f, fp[1]);
			assertFalse(v.opened);
			assertTrue(v.cancelMessage.contains("licence"), v.cancelMessage);
			// The directly bound supplier view gets the refusal message only for a new bill.
			assertEquals(fp[1] == null ? List.of(v.cancelMessage) : List.of(), b.messages);
			assertTrue(p.opened && p.messages.isEmpty());
		}
	}

	@Test void buttons() {
		// The seeded quote bill is competing and not finished.
		FormView a = openAsSupplier(QUOTE, sample.quoteBill());
		assertVisible(a, false, "bar_audit", "bar_unaudit", "bar_save", "encrypt");
		assertVisible(a, null, "bar_viehall", "answerque", "bar_vieanalyse");
		// The user's supplier has an encrypt detail at B and the other supplier one at C.
		save("tnd_supencryptdetail", "project", project, "supplier", supplier, "bizstatus", "B");
		save("tnd_supencryptdetail", "project", project, "supplier", otherSupplier, "bizstatus", "C");
		Object fin = bill(QUOTE, "iscompete", true, "isfinish", true);
		FormView b = openAsSupplier(QUOTE, fin);
		// On a finished competing bill the supplier sees audit, unaudit, save and encrypt, and the
		// hall button is hidden.
		assertVisible(b, true, "bar_audit", "bar_unaudit", "bar_save", "encrypt");
		assertVisible(b, false, "bar_viehall");
		// A non-competing bill leaves these buttons untouched.
		assertVisible(openAsSupplier(QUOTE, bill(QUOTE)), null, "bar_audit", "bar_viehall");
		assertVisible(openAsPurchaser(QUOTE, fin), false,
				"answerque", "changequery", "bidchange", "encrypt", "bar_viehall", "bar_vieanalyse");
		FormView t = openAsPurchaser(TENDER, bill(TENDER));
		assertVisible(t, false, "answerque", "changequery", "bidchange");
		// A tender bill of the user's supplier shows encrypt; one of the other supplier hides it.
		assertVisible(t, true, "encrypt");
		assertVisible(openAsPurchaser(TENDER, bill(TENDER, "supplier", otherSupplier)), false, "encrypt");
	}

	@Test void operations() {
		// Each list entity gets rows for both suppliers of this project and for the user's
		// supplier on another project.
		DynamicObject p2 = save("tnd_project");
		for (String e : List.of("tnd_vieanalyze", "tnd_supencryptdetail")) {
			save(e, "project", project, "supplier", supplier, "bizstatus", "B");
			save(e, "project", project, "supplier", otherSupplier, "bizstatus", "B");
			save(e, "project", p2, "supplier", supplier, "bizstatus", "B");
		}
		for (String f : BILLS) {
			FormView v = openAsPurchaser(f, bill(f));
			for (String op : List.of("analyse", "encrypt", "save")) {
				v.invokeOperation(op);
			}
			// A purchaser's save stores origin "1"; a supplier's save stores "2".
			assertEquals("1", v.getModel().getValue("origin"));
			List<String> lists = new ArrayList<>();
			for (FormView c : v.children) {
				ListView l = (ListView) c;
				lists.add(l.getEntityId());
				assertEquals(ShowType.MainNewTabPage, l.getFormShowParameter().getOpenStyle().getShowType());
				// Every opened list opens in a new main tab and holds only the bill's supplier's
				// rows of this project.
				assertEquals(List.of(sample.supplier()), l.rows.stream().map(r -> r.getLong("supplier.id")).toList());
			}
			// For a tender bill, analyse opens no list.
			assertEquals(f == QUOTE ? List.of("tnd_vieanalyze", "tnd_supencryptdetail") : List.of("tnd_supencryptdetail"),
					lists);
			FormView b = openAsSupplier(f, bill(f));
			b.invokeOperation("save");
			assertEquals("2", b.getModel().getValue("origin"));
		}
	}

	@Test void vieHall() {
		FormView q = openAsPurchaser(QUOTE, sample.quoteBill());
		q.invokeOperation("viehall");
		// The second viehall shows the hall already opened instead of a new one, so children holds
		// the same view twice.
		q.invokeOperation("viehall");
		FormView h = q.children.get(0);
		FormShowParameter p = h.getFormShowParameter();
		assertTrue(h.opened);
		assertSame(h, q.children.get(1));
		assertEquals("tnd_vie_online", p.getFormId());
		assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
		assertEquals(List.of(sample.project(), 1, sample.supplier(), sample.quoteBill()),
				Stream.of("projectid", "vieturns", "supplierid", "billid").map(p.getCustomParams()::get).toList());
		FormView n = openAsPurchaser(QUOTE, bill(QUOTE));
		// A non-competing bill opens no hall and tips instead.
		n.invokeOperation("viehall");
		assertTrue(n.children.isEmpty());
		assertEquals(List.of("请选择有效的电子竞价项目。"), n.tips);
	}

	@Test void submitAudit() {
		for (String f : BILLS) {
			// Bills at status C: submit and audit show no message, and audit reports success with
			// supplier name, project name and result.
			FormView main = FormView.mainPage(), v = openAsPurchaser(main, f, bill(f, "billstatus", "C"));
			assertFalse(v.invokeOperation("submit").isShowMessage());
			assertFalse(v.invokeOperation("audit").isShowMessage());
			assertEquals(List.of("华东建材\n钢管采购\n" + (f == QUOTE ? "报价成功。" : "投标成功。")),
					v.successes);
			v.invokeOperation("unaudit");
			// Audit and unaudit each send refresh to the view that opened the bill, after the
			// bill's own refresh.
			assertEquals(List.of("refresh", "refresh"), main.operations);
			assertEquals(List.of("submit", "audit", "refresh", "unaudit", "refresh"), v.operations);
			FormView w = openAsPurchaser(f, bill(f));
			// A bill at status A fails audit with a message and reports no success.
			assertTrue(w.invokeOperation("audit").isShowMessage());
			assertTrue(w.successes.isEmpty());
		}
	}

	@Test void closeAsks() {
		for (String f : BILLS) {
			// Two views of one bill at bizstatus B; only a view that has not set the callback key
			// asks before closing.
			Object id = bill(f, "bizstatus", "B");
			FormView v = openAsPurchaser(f, id), c = openAsPurchaser(f, id);
			v.close();
			// No keeps the view open and Yes closes it, with one confirm in total.
			v.answer(No);
			assertFalse(v.closed);
			v.answer(Yes);
			assertTrue(v.closed);
			assertEquals(1, v.confirms.size());
			c.getPageCache().put("pdsCompDataChangeCallBackKey", "1");
			// A view with the callback key in its page cache, a bill at bizstatus C and a bill at
			// billstatus B all close without a confirm.
			for (FormView x : List.of(c, openAsPurchaser(f, bill(f, "bizstatus", "C")),
					openAsPurchaser(f, bill(f, "billstatus", "B")))) {
				x.close();
				assertTrue(x.closed && x.confirms.isEmpty());
			}
		}
	}

	@Test void defaultTemplate() {
		// The quote node's default template is ignored; among the tender node's templates the one
		// flagged default is chosen for a new bill.
		DynamicObject n = save("pds_biznode", "number", TENDER, "bizobject", TENDER);
		save("pds_template", "biznode", save("pds_biznode", "bizobject", QUOTE), "isdefault", true);
		save("pds_template", "biznode", n, "isdefault", false);
		DynamicObject d = save("pds_template", "biznode", n, "isdefault", true), m = save("pds_template", "biznode", n);
		assertEquals(d.getPkValue(), openAsPurchaser(TENDER, null).getModel().getDataEntity().get("template.id"));
		// A bill that already has a template keeps it.
		assertEquals(m.getPkValue(),
				openAsPurchaser(TENDER, bill(TENDER, "template", m)).getModel().getDataEntity().get("template.id"));
	}

	@Test void payment() {
		// A payment at status A with amount 500 and no payamount.
		DynamicObject p = save(PAY, "paystatus", "A", "amount", new BigDecimal("500"), "payamount", BigDecimal.ZERO, "entrystatus", "A");
		FormView main = FormView.mainPage(), v = openAsPurchaser(main, PAY, p.getPkValue());
		IDataModel m = v.getModel();
		// Opening fills payamount from amount and sets paydate without marking the data changed or
		// changing any enabled state.
		assertEquals(new BigDecimal("500"), m.getValue("payamount"));
		assertNotNull(m.getValue("paydate"));
		assertFalse(m.getDataChanged());
		assertTrue(v.enabled.isEmpty());
		// Uses the sample's open, so the new payment is created with type 3 still in force from
		// seed.
		FormView created = open(sample, PAY);
		assertTrue(created.opened);
		assertEquals("A", created.getModel().getValue("paystatus"));
		assertNotNull(created.getModel().getValue("paydate"));
		assertTrue(created.enabled.isEmpty());
		// Submit and unsubmit each refresh the opening view.
		v.invokeOperation("submit");
		v.invokeOperation("unsubmit");
		assertEquals(List.of("refresh", "refresh"), main.operations);
		v.close();
		assertFalse(v.closed);
		v.answer(Yes);
		assertTrue(v.closed);
		// A nonzero payamount is kept as stored rather than filled from amount.
		p.set("payamount", BigDecimal.TEN);
		FormView x = openAsPurchaser(PAY, p.getPkValue());
		assertEquals(BigDecimal.TEN, x.getModel().getValue("payamount"));
		// With entrystatus B, the view closes without asking.
		p.set("entrystatus", "B");
		x.close();
		assertTrue(x.closed && x.confirms.isEmpty());
		// For a payment at status B the supplier side disables the three fields and clears the
		// mustInput set before opening.
		FormView y = openAsSupplier(PAY, save(PAY, "paystatus", "B", "payamount", BigDecimal.TEN).getPkValue(), z -> {
			((DecimalEdit) z.getControl("payamount")).setMustInput(true);
			((DateTimeEdit) z.getControl("paydate")).setMustInput(true);
		});
		assertEquals(Map.of("payamount", false, "paydate", false, "remark", false), y.enabled);
		assertFalse(((DecimalEdit) y.getControl("payamount")).isMustInput() || ((DateTimeEdit) y.getControl("paydate")).isMustInput());
	}

	@Test void bidDocCopiesInvitedPackages() {
		// p1 invites the user's supplier; p2 does not, though it invites the other supplier; the
		// third source row has no package.
		save("src_project", "id", sample.project(), "managetype", "2");
		DynamicObject p1 = save("src_package"), p2 = save("src_package");
		Object t = bill(TENDER);
		save("src_biddoc_src", "parentid", String.valueOf(t), "entryentity",
				rows(row("package", p1, "packfiletype", "1", "remark", "x"), row("package", p2, "packfiletype", "2"),
						row("packfiletype", "3")));
		save("src_supplier_invite", "parentid", String.valueOf(sample.project()), "entrysupplier",
				rows(row("package", p1, "suppliertype", "bd_supplier", "supplier", supplier, "isinvite", true),
						row("package", p2, "suppliertype", "bd_supplier", "supplier", supplier, "isinvite", false),
						row("package", p2, "suppliertype", "bd_supplier", "supplier", otherSupplier, "isinvite", true)));
		// Opened from the tender view with no pk, the document copies only p1's row with its file
		// type, project, supplier, bill type 2 and no remark.
		DynamicObjectCollection r = openAsPurchaser(openAsPurchaser(TENDER, t), DOC, null)
				.getModel().getEntryEntity("entryentity");
		assertEquals(1, r.size());
		assertEquals(Arrays.asList(p1.getPkValue(), "1", sample.project(), "bd_supplier", sample.supplier(), "2", null),
				Stream.of("package.id", "packfiletype", "project.id", "suppliertype", "supplier.id", "billtype", "remark").map(r.get(0)::get).toList());
		// With issplitdoc set and a stored document under the bill's id, the stored row is shown
		// instead of a copy.
		Object t2 = bill(TENDER, "issplitdoc", true);
		save(DOC, "id", t2, "entryentity", rows(row("package", p1, "packfiletype", "9")));
		assertEquals("9", openAsPurchaser(openAsPurchaser(TENDER, t2), DOC, null)
				.getModel().getValue("packfiletype", 0));
	}

	@Test void fileReqBySplitDoc() {
		Object t = bill(TENDER);
		for (boolean split : new boolean[] { true, false }) {
			project.set("issplitdoc", split);
			// filereq visibility follows the project's issplitdoc.
			assertEquals(split, openAsPurchaser(openAsPurchaser(TENDER, t), DOC, null).visible.get("filereq"));
		}
		// Opened from the main page instead of a tender bill, filereq is left untouched.
		assertNull(openAsPurchaser(DOC, null).visible.get("filereq"));
	}
}
