// Stand-in for the host platform.
package kd.bos.list;
import java.util.*;
import kd.bos.orm.query.QFilter;
public class ListFilterParameter {
	private List<QFilter> fs = new ArrayList<>();
	public List<QFilter> getQFilters() { return fs; }
}
