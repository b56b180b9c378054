// Stand-in for the host platform.
package kd.bos.form;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
public interface IFormView {
	IDataModel getModel();
	<T extends Control> T getControl(String k);
	IPageCache getPageCache();
	FormShowParameter getFormShowParameter();
	IFormView getParentView();
	String getPageId();
	String getEntityId();
	void showMessage(String m);
	void showMessage(String t, String m, MessageTypes y);
	void showTipNotification(String m);
	void showSuccessNotification(String m);
	void showConfirm(String m, MessageBoxOptions o, ConfirmTypes t, ConfirmCallBackListener l);
	void setVisible(Boolean b, String... ks);
	void setEnable(Boolean b, String... ks);
	void setEnable(Boolean b, int r, String... ks);
	void showForm(FormShowParameter p);
	OperationResult invokeOperation(String k);
	void close();
	void updateView(String k);
	void download(String u);
}
