// Stand-in for the host platform.
package kd.bos.dataentity.entity;
public class DynamicObjectType {
	private String name;
	public DynamicObjectType(String name) { this.name = name; }
	public String getName() { return name; }
}
