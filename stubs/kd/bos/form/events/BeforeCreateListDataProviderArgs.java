// Stand-in for the host platform.
package kd.bos.form.events;
import java.util.EventObject;
import kd.bos.mvc.list.ListDataProvider;
public class BeforeCreateListDataProviderArgs extends EventObject {
	private ListDataProvider p;
	public BeforeCreateListDataProviderArgs(Object s) { super(s); }
	public ListDataProvider getListDataProvider() { return p; }
	public void setListDataProvider(ListDataProvider p) { this.p = p; }
}
