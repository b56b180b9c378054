// Stand-in for the host platform.
package kd.bos.form.field.events;
import java.util.*;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.events.CancelEventArgs;
import kd.bos.orm.query.QFilter;
public class BeforeF7SelectEvent extends CancelEventArgs {
	private IDataEntityProperty prop;
	private List<QFilter> fs = new ArrayList<>();
	public BeforeF7SelectEvent(Object s, IDataEntityProperty prop) { super(s); this.prop = prop; }
	public IDataEntityProperty getProperty() { return prop; }
	public void addCustomQFilter(QFilter f) { fs.add(f); }
	public List<QFilter> getCustomQFilters() { return fs; }
}
