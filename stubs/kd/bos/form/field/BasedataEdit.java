// Stand-in for the host platform.
package kd.bos.form.field;
import java.util.*;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.*;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
public class BasedataEdit extends Control {
	private String entity;
	private List<BeforeF7SelectListener> ls = new ArrayList<>();
	public BasedataEdit(String key, String entity) { super(key); this.entity = entity.replace("[]", ""); }
	public void addBeforeF7SelectListener(BeforeF7SelectListener l) { ls.add(l); }
	// null when a listener cancels, else the linked entity's rows matching the listeners' filters
	public DynamicObjectCollection pick() {
		BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, this::getKey);
		ls.forEach(l -> l.beforeF7Select(e));
		return e.isCancel() ? null : QueryServiceHelper.query(entity, "id", e.getCustomQFilters().toArray(new QFilter[0]));
	}
}
