// Stand-in for the host platform.
package kd.bos.form.control;
import java.util.*;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.events.*;
public class AttachmentPanel extends Control {
	private List<Map<String, Object>> data = new ArrayList<>();
	private List<UploadListener> ls = new ArrayList<>();
	public AttachmentPanel(String key) { super(key); }
	public List<Map<String, Object>> getAttachmentData() { return data; }
	public void bindData(List<Map<String, Object>> d) { data = d == null ? new ArrayList<>() : new ArrayList<>(d); }
	public void addUploadListener(UploadListener l) { ls.add(l); }
	public void upload(String name, byte[] bytes) {
		data.add(new HashMap<>(Map.of("name", name, "url", FileServiceFactory.saveTemp(name, bytes), "uid", UUID.randomUUID().toString())));
	}
	public void remove(String name) {
		List<Map<String, Object>> gone = data.stream().filter(m -> name.equals(m.get("name"))).toList();
		data.removeAll(gone);
		UploadEvent e = new UploadEvent(this, gone.toArray());
		ls.forEach(l -> l.afterRemove(e));
	}
}
