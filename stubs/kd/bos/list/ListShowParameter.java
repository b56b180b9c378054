// Stand-in for the host platform.
package kd.bos.list;
import kd.bos.form.FormShowParameter;
public class ListShowParameter extends FormShowParameter {
	private String bill;
	private ListFilterParameter filter = new ListFilterParameter();
	public String getBillFormId() { return bill; }
	public void setBillFormId(String s) { bill = s; }
	public ListFilterParameter getListFilterParameter() { return filter; }
}
