// Stand-in for the host platform.
package kd.bos.form.plugin;
import java.util.*;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.*;
import kd.bos.form.control.Control;
import kd.bos.form.events.*;
public abstract class AbstractFormPlugin {
	private IFormView view;
	private Set<String> clicks = new HashSet<>();
	// host part
	public void setView(IFormView v) { view = v; }
	public boolean listensClick(String key) { return clicks.contains(key); }
	public IFormView getView() { return view; }
	public IDataModel getModel() { return view.getModel(); }
	public IPageCache getPageCache() { return view.getPageCache(); }
	public <T extends Control> T getControl(String key) { return view.getControl(key); }
	public void addClickListeners(String... keys) { clicks.addAll(Arrays.asList(keys)); }
	public String getPluginName() { return getClass().getName(); }
	public void registerListener(EventObject e) {}
	public void initialize() {}
	public void preOpenForm(PreOpenFormEventArgs e) {}
	public void afterCreateNewData(EventObject e) {}
	public void beforeBindData(EventObject e) {}
	public void afterBindData(EventObject e) {}
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {}
	public void afterDoOperation(AfterDoOperationEventArgs e) {}
	public void beforeClosed(BeforeClosedEvent e) {}
	public void propertyChanged(PropertyChangedArgs e) {}
	public void confirmCallBack(MessageBoxClosedEvent e) {}
	public void click(EventObject e) {}
}
