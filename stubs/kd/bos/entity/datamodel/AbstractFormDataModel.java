// Stand-in for the host platform: the model of one record; entries are the grids of the metadata.
package kd.bos.entity.datamodel;
import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.apache.commons.lang3.math.NumberUtils;
public class AbstractFormDataModel implements IDataModel {
	private FormView.Meta meta;
	private DynamicObject dataEntity;
	private Map<String, Integer> cur = new HashMap<>();
	private boolean changed;
	// host part: rec null = new record with defaults
	public AbstractFormDataModel(FormView.Meta meta, DynamicObject rec) {
		this.meta = meta;
		dataEntity = rec != null ? rec : BusinessDataServiceHelper.newDynamicObject(meta.entity);
		if (rec == null) meta.defaults.forEach((k, v) -> { if (gridOf(k) == null) put(dataEntity, k, v); });
	}
	// host part: grid holding the field, null for head
	public String gridOf(String field) {
		for (var e : meta.controls.entrySet()) if (e.getValue().columns.contains(field)) return e.getKey();
		return null;
	}
	private DynamicObject at(String k, int r) {
		String g = gridOf(k);
		if (g == null) return dataEntity;
		if (r < 0) r = getEntryCurrentRowIndex(g);
		DynamicObjectCollection c = getEntryEntity(g);
		return r >= 0 && r < c.size() ? c.get(r) : null;
	}
	private void put(DynamicObject o, String k, Object v) {
		String e = meta.links.get(k);
		if (e == null) o.set(k, v);
		else if (!e.endsWith("[]")) o.set(k, one(e, v));
		else {
			DynamicObjectCollection c = new DynamicObjectCollection(new DynamicObjectType(e = e.replace("[]", "")), o);
			for (Object x : v instanceof Iterable<?> it ? it : Collections.singletonList(v)) {
				DynamicObject r = one(e, x);
				if (r != null) c.add(r);
			}
			o.set(k, c);
		}
	}
	private static DynamicObject one(String e, Object v) {
		if (v == null || v instanceof DynamicObject) return (DynamicObject) v;
		long id = v instanceof Number n ? n.longValue() : NumberUtils.toLong(String.valueOf(v).trim());
		return id == 0 ? null : BusinessDataServiceHelper.loadSingle(id, e);
	}
	private DynamicObject row(String g) {
		DynamicObject o = getEntryEntity(g).addNew();
		meta.defaults.forEach((k, v) -> { if (g.equals(gridOf(k))) put(o, k, v); });
		return o;
	}
	public Object getValue(String key) { return getValue(key, -1); }
	public Object getValue(String key, int row) { DynamicObject o = at(key, row); return o == null ? null : o.get(key); }
	public void setValue(String key, Object value) { setValue(key, value, -1); }
	/**
	 * Only sets the value and marks the data changed, without raising propertyChanged. In the
	 * platform, setValue raises that event for the form's plugins. In this stub only FormView.edit
	 * raises it, so a value that a plugin sets through the model reaches no plugin's
	 * propertyChanged.
	 */
	public void setValue(String key, Object value, int row) {
		DynamicObject o = at(key, row);
		if (o != null) { put(o, key, value); changed = true; }
	}
	public DynamicObject getDataEntity() { return dataEntity; }
	public DynamicObject getDataEntity(boolean includeEntries) { return dataEntity; }
	public DynamicObjectCollection getEntryEntity(String g) {
		DynamicObjectCollection c = dataEntity.getDynamicObjectCollection(g);
		if (c == null) dataEntity.set(g, c = new DynamicObjectCollection(new DynamicObjectType(g), dataEntity));
		return c;
	}
	public int getEntryRowCount(String g) { return getEntryEntity(g).size(); }
	public int getEntryCurrentRowIndex(String g) { return cur.getOrDefault(g, getEntryRowCount(g) > 0 ? 0 : -1); }
	public void setEntryCurrentRowIndex(String g, int row) { cur.put(g, row); }
	public int createNewEntryRow(String g) { row(g); changed = true; return getEntryRowCount(g) - 1; }
	public void deleteEntryData(String g) { getEntryEntity(g).clear(); cur.remove(g); changed = true; }
	public void batchCreateNewEntryRow(String g, TableValueSetter s) {
		s.rows.values().forEach(r -> { DynamicObject o = row(g); r.forEach((k, v) -> put(o, k, v)); });
		changed = true;
	}
	public void setDataChanged(boolean b) { changed = b; }
	public boolean getDataChanged() { return changed; }
}
