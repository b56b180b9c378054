// Stand-in for the host platform.
package kd.bos.list.plugin;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.*;
import kd.bos.form.plugin.AbstractFormPlugin;
public abstract class AbstractListPlugin extends AbstractFormPlugin {
	public void setFilter(SetFilterEvent e) {}
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {}
	public void packageData(PackageDataEvent e) {}
}
