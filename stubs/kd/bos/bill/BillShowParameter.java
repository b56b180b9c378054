// Stand-in for the host platform.
package kd.bos.bill;
import kd.bos.form.FormShowParameter;
public class BillShowParameter extends FormShowParameter {
	private Object pk;
	public Object getPkId() { return pk; }
	public void setPkId(Object pk) { this.pk = pk; }
}
