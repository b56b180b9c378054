// Stand-in for the host platform.
package kd.bos.entity.datamodel;
import kd.bos.dataentity.entity.*;
public interface IDataModel {
	Object getValue(String k);
	Object getValue(String k, int r);
	void setValue(String k, Object v);
	void setValue(String k, Object v, int r);
	DynamicObject getDataEntity();
	DynamicObject getDataEntity(boolean all);
	DynamicObjectCollection getEntryEntity(String e);
	int getEntryRowCount(String e);
	int getEntryCurrentRowIndex(String e);
	void setEntryCurrentRowIndex(String e, int r);
	int createNewEntryRow(String e);
	void deleteEntryData(String e);
	void setDataChanged(boolean b);
	boolean getDataChanged();
}
