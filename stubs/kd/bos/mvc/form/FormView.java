// Stand-in for the host platform: the form view built from classpath forms/<formId>.json, and the host.
// Host API: MemoryStore.reset(); SaveServiceHelper.save(rows) seeds; RequestContext.set(userId, userType);
//  SystemParamServiceHelper.setAppParameter(app, key, v). FormView main = FormView.mainPage() (root page);
//  FormView v = main.showView(p), p a BillShowParameter (formId, appId, pkId or none = new, custom params)
//  or a ListShowParameter (billFormId) -> ListView (rows, filters, ops = visible op keys per row, select(row)).
//  v.opened / v.cancelMessage. Act: v.edit(key, value[, row]), v.invokeOperation(key), v.close(),
//  v.answer(MessageBoxResult) (last confirm), v.click(key); on controls: EntryGrid.selectRows(int[], focus),
//  hyperClick(field, row); BasedataEdit.pick(); CountDown.end(); AttachmentPanel.upload(name, bytes), remove(name).
//  Read: messages, tips, successes, confirms, visible, enabled (key or "key#row"), shown, children
//  (views shown), operations, closed, downloads.
package kd.bos.mvc.form;
import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.datamodel.events.*;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.events.*;
import kd.bos.form.field.*;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.*;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
public class FormView implements IFormView {
	public static class Ctl { public String type; public List<String> columns = new ArrayList<>(); }
	public static class Meta {
		public String entity;
		public List<String> plugins = new ArrayList<>();
		public Map<String, Ctl> controls = new LinkedHashMap<>();
		public Map<String, String> links = new HashMap<>();
		public Map<String, Object> defaults = new LinkedHashMap<>();
		public Map<String, List<String>> opcols = new LinkedHashMap<>();
	}
	public record Confirm(String message, ConfirmCallBackListener listener) {}
	private static final Gson G = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create();
	private static final Map<String, FormView> PAGES = new ConcurrentHashMap<>();
	private static final AtomicLong SEQ = new AtomicLong();
	public final Meta meta;
	protected FormShowParameter param;
	protected FormView parent;
	protected List<AbstractFormPlugin> plugins = new ArrayList<>();
	protected Map<String, Control> controls = new HashMap<>();
	protected AbstractFormDataModel model;
	private Map<String, String> cache = new HashMap<>();
	public final List<String> messages = new ArrayList<>(), tips = new ArrayList<>(), successes = new ArrayList<>(),
			operations = new ArrayList<>(), downloads = new ArrayList<>();
	public final List<Confirm> confirms = new ArrayList<>();
	public final Map<String, Boolean> visible = new HashMap<>(), enabled = new HashMap<>();
	public final List<FormShowParameter> shown = new ArrayList<>();
	public final List<FormView> children = new ArrayList<>();
	public boolean opened, closed;
	public String cancelMessage;
	public FormView(FormShowParameter p, FormView parent) { this(p, parent, "forms/" + p.getFormId() + ".json", p.getFormId()); }
	protected FormView(FormShowParameter p, FormView parent, String metaPath, String entity) {
		param = p;
		this.parent = parent;
		if (p.getPageId() == null || p.getPageId().isBlank()) p.setPageId("page" + SEQ.incrementAndGet());
		InputStream in = FormView.class.getClassLoader().getResourceAsStream(metaPath);
		meta = in == null ? new Meta() : G.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Meta.class);
		if (meta.entity == null) meta.entity = entity;
		meta.controls.forEach((k, c) -> controls.put(k, switch (String.valueOf(c.type)) {
			case "EntryGrid" -> new EntryGrid(k, c.columns, this);
			case "CountDown" -> new CountDown(k);
			case "Label" -> new Label(k);
			case "AttachmentPanel" -> new AttachmentPanel(k);
			case "BasedataEdit" -> new BasedataEdit(k, meta.links.getOrDefault(k, k));
			case "DecimalEdit" -> new DecimalEdit(k);
			case "DateTimeEdit" -> new DateTimeEdit(k);
			default -> new Control(k);
		}));
		for (String c : meta.plugins) {
			try {
				plugins.add((AbstractFormPlugin) Class.forName(c).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(c, e);
			}
		}
		plugins.forEach(pl -> pl.setView(this));
		model = new AbstractFormDataModel(meta, null);
	}
	public static FormView mainPage() {
		FormShowParameter p = new FormShowParameter();
		p.setFormId("main");
		FormView v = new FormView(p, null);
		v.open();
		return v;
	}
	protected void each(Consumer<AbstractFormPlugin> c) { plugins.forEach(c); }
	public boolean open() { return open(true); }
	// host part for tests: gate false loads and binds without preOpenForm (to begin behind a licence gate)
	public boolean open(boolean gate) {
		EventObject e = new EventObject(this);
		each(p -> p.registerListener(e));
		each(AbstractFormPlugin::initialize);
		PreOpenFormEventArgs a = new PreOpenFormEventArgs(param);
		if (gate) each(p -> p.preOpenForm(a));
		if (a.isCancel()) { cancelMessage = a.getCancelMessage(); return false; }
		Object pk = param instanceof BillShowParameter b ? b.getPkId() : null;
		boolean isNew = pk == null || Set.of("", "0").contains(String.valueOf(pk));
		if (!isNew) {
			DynamicObject d = BusinessDataServiceHelper.loadSingle(pk, meta.entity);
			if (d == null) { cancelMessage = "No " + meta.entity + " record " + pk; return false; }
			model = new AbstractFormDataModel(meta, MemoryStore.copy(d, true));
		}
		opened = true;
		PAGES.put(getPageId(), this);
		bind(isNew, e);
		return true;
	}
	protected void bind(boolean isNew, EventObject e) {
		if (isNew) each(p -> p.afterCreateNewData(e));
		each(p -> p.beforeBindData(e));
		each(p -> p.afterBindData(e));
	}
	public FormView showView(FormShowParameter p) {
		shown.add(p);
		FormView v = p.getPageId() == null ? null : PAGES.get(p.getPageId());
		if (v == null) {
			v = p instanceof ListShowParameter l ? new ListView(l, this) : new FormView(p, this);
			v.open();
		}
		children.add(v);
		return v;
	}
	public void edit(String key, Object value) { edit(key, value, -1); }
	public void edit(String key, Object value, int row) {
		model.setValue(key, value, row);
		PropertyChangedArgs a = new PropertyChangedArgs(() -> key, new ChangeData[] { new ChangeData(row) });
		each(p -> p.propertyChanged(a));
	}
	public void answer(MessageBoxResult r) {
		MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, confirms.get(confirms.size() - 1).listener().getCallBackId(), r);
		each(p -> p.confirmCallBack(e));
	}
	public void click(String key) {
		EventObject e = new EventObject(controls.getOrDefault(key, new Control(key)));
		each(p -> { if (p.listensClick(key)) p.click(e); });
	}
	public IDataModel getModel() { return model; }
	public <T extends Control> T getControl(String key) { return (T) controls.get(key); }
	public IPageCache getPageCache() {
		return new IPageCache() {
			public String get(String k) { return cache.get(k); }
			public void put(String k, String v) { cache.put(k, v); }
			public void put(Map<String, String> m) { cache.putAll(m); }
		};
	}
	public FormShowParameter getFormShowParameter() { return param; }
	public IFormView getParentView() { return parent; }
	public String getPageId() { return param.getPageId(); }
	public String getEntityId() { return meta.entity; }
	/**
	 * In this stub, messages and notifications are only added to these lists, whereas the platform
	 * shows them to the user on the client.
	 */
	public void showMessage(String msg) { messages.add(msg); }
	public void showMessage(String title, String msg, MessageTypes type) { messages.add(title + ": " + msg); }
	public void showTipNotification(String msg) { tips.add(msg); }
	public void showSuccessNotification(String msg) { successes.add(msg); }
	/**
	 * Only records the confirm. The platform opens the dialog and calls confirmCallBack by itself
	 * when the user answers, while here that call waits for answer.
	 */
	public void showConfirm(String msg, MessageBoxOptions o, ConfirmTypes t, ConfirmCallBackListener l) { confirms.add(new Confirm(msg, l)); }
	/**
	 * Visibility and enabling are only stored in these maps in this stub, whereas the platform
	 * changes the controls on the client.
	 */
	public void setVisible(Boolean b, String... keys) { for (String k : keys) visible.put(k, b); }
	public void setEnable(Boolean b, String... keys) { for (String k : keys) enabled.put(k, b); }
	public void setEnable(Boolean b, int row, String... keys) { for (String k : keys) enabled.put(k + "#" + row, b); }
	public void showForm(FormShowParameter p) { showView(p); }
	/**
	 * This stub runs no operation logic. Success only means that no plugin cancelled, and the one
	 * key that acts is close, which closes the view. The platform carries out the operation
	 * itself.
	 */
	public OperationResult invokeOperation(String key) {
		operations.add(key);
		AbstractOperate op = new AbstractOperate(key);
		BeforeDoOperationEventArgs b = new BeforeDoOperationEventArgs(op);
		each(p -> p.beforeDoOperation(b));
		if (b.isCancel() && b.getCancelMessage() != null) messages.add(b.getCancelMessage());
		if (!b.isCancel() && "close".equals(key)) close();
		OperationResult r = new OperationResult(!b.isCancel());
		AfterDoOperationEventArgs a = new AfterDoOperationEventArgs(op, key, r);
		each(p -> p.afterDoOperation(a));
		return r;
	}
	public void close() {
		if (closed) return;
		BeforeClosedEvent e = new BeforeClosedEvent(this);
		each(p -> p.beforeClosed(e));
		if (!e.isCancel()) { closed = true; PAGES.remove(getPageId()); }
	}
	/**
	 * Empty in this stub, whereas the platform sends the model's current value for the key to the
	 * client.
	 */
	public void updateView(String key) {}
	/**
	 * Only records the URL in this stub, whereas the platform sends the file to the user's
	 * browser.
	 */
	public void download(String url) { downloads.add(url); }
}
