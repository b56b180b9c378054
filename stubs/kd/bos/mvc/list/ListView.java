// Stand-in for the host platform: a list view of an entity with plug-ins from lists/<entity>.json.
package kd.bos.mvc.list;
import java.util.*;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.*;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.*;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
public class ListView extends FormView {
	public List<QFilter> filters;
	public DynamicObjectCollection rows;
	public final List<List<String>> ops = new ArrayList<>();
	public ListView(ListShowParameter p, FormView parent) {
		super(p, parent, "lists/" + p.getBillFormId() + ".json", p.getBillFormId());
		controls.put("billlistap", new BillList("billlistap", meta.entity));
	}
	private void lists(Consumer<AbstractListPlugin> c) { each(p -> { if (p instanceof AbstractListPlugin l) c.accept(l); }); }
	protected void bind(boolean isNew, EventObject e) {
		SetFilterEvent f = new SetFilterEvent(this, new ArrayList<>(((ListShowParameter) param).getListFilterParameter().getQFilters()));
		lists(l -> l.setFilter(f));
		filters = f.getQFilters();
		BeforeCreateListDataProviderArgs a = new BeforeCreateListDataProviderArgs(this);
		lists(l -> l.beforeCreateListDataProvider(a));
		ListDataProvider d = a.getListDataProvider() == null ? new ListDataProvider() : a.getListDataProvider();
		d.setEntityId(meta.entity);
		d.setQFilters(filters);
		// Only the first 1000 matching rows are loaded, since this stub does no paging.
		rows = d.getData(0, 1000);
		for (DynamicObject r : rows) {
			List<String> vis = new ArrayList<>();
			meta.opcols.forEach((col, keys) -> {
				List<OperationColItem> items = keys.stream().map(OperationColItem::new).toList();
				PackageDataEvent pe = new PackageDataEvent(new ListOperationColumnDesc(col), r, items);
				lists(l -> l.packageData(pe));
				items.forEach(i -> { if (i.isVisible()) vis.add(i.getOperationKey()); });
			});
			ops.add(vis);
		}
	}
	public void select(int row) { ((BillList) getControl("billlistap")).select(rows.get(row).getPkValue()); }
}
