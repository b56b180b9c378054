// Stand-in for the host platform.
package kd.bos.form;
public class OpenStyle {
	private ShowType type;
	public ShowType getShowType() { return type; }
	public void setShowType(ShowType t) { type = t; }
}
