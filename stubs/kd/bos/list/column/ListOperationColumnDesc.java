// Stand-in for the host platform.
package kd.bos.list.column;
public class ListOperationColumnDesc {
	private String key;
	public ListOperationColumnDesc(String key) { this.key = key; }
	public String getKey() { return key; }
}
