// Stand-in for the host platform.
package kd.bos.entity.datamodel.events;
import kd.bos.dataentity.metadata.IDataEntityProperty;
public class PropertyChangedArgs {
	private IDataEntityProperty prop;
	private ChangeData[] changes;
	public PropertyChangedArgs(IDataEntityProperty prop, ChangeData[] changes) { this.prop = prop; this.changes = changes; }
	public IDataEntityProperty getProperty() { return prop; }
	public ChangeData[] getChangeSet() { return changes; }
}
