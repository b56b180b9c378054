// Stand-in for the host platform.
package kd.bos.entity;
public class EntityType {
	private String name;
	public EntityType(String name) { this.name = name; }
	public String getName() { return name; }
}
