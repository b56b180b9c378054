// Stand-in for the host platform.
package kd.bos.form;
import java.util.*;
public class FormShowParameter {
	private String formId, appId, pageId, caption;
	private Map<String, Object> params = new HashMap<>();
	private OpenStyle style = new OpenStyle();
	public String getFormId() { return formId; }
	public void setFormId(String s) { formId = s; }
	public String getAppId() { return appId; }
	public void setAppId(String s) { appId = s; }
	public String getPageId() { return pageId; }
	public void setPageId(String s) { pageId = s; }
	public String getCaption() { return caption; }
	public void setCaption(String s) { caption = s; }
	public Map<String, Object> getCustomParams() { return params; }
	public void setCustomParam(String k, Object v) { params.put(k, v); }
	public void setCustomParams(Map<String, Object> m) { if (m != null) params.putAll(m); }
	public OpenStyle getOpenStyle() { return style; }
}
