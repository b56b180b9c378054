// Stand-in for the host platform.
package kd.bos.form.events;
import java.util.*;
import kd.bos.orm.query.QFilter;
public class SetFilterEvent extends EventObject {
	private List<QFilter> fs;
	public SetFilterEvent(Object s, List<QFilter> filters) { super(s); fs = filters; }
	public List<QFilter> getQFilters() { return fs; }
}
