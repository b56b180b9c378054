// Stand-in for the host platform.
package kd.bos.form.control.events;
import java.util.EventObject;
public class UploadEvent extends EventObject {
	private Object[] urls;
	public UploadEvent(Object s, Object[] urls) { super(s); this.urls = urls; }
	public Object[] getUrls() { return urls; }
}
