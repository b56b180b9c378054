// Stand-in for the host platform.
package kd.bos.form.events;
import kd.bos.form.FormShowParameter;
public class PreOpenFormEventArgs extends CancelEventArgs {
	public PreOpenFormEventArgs(FormShowParameter p) { super(p); }
	public FormShowParameter getFormShowParameter() { return (FormShowParameter) getSource(); }
}
