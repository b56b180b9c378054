// Stand-in for the host platform.
package kd.bos.entity.datamodel.events;
public class ChangeData {
	private final int row;
	public ChangeData(int row) {
		this.row = row;
	}
	public int getRowIndex() { return row; }
}
