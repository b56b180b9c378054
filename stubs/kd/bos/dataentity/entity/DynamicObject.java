// Stand-in for the host platform.
package kd.bos.dataentity.entity;
import java.math.BigDecimal;
import java.util.*;
public class DynamicObject {
	private DynamicObjectType type;
	private Map<String, Object> v = new HashMap<>();
	public DynamicObject(DynamicObjectType type) { this.type = type; }
	public DynamicObjectType getDynamicObjectType() { return type; }
	// host part: the live field map
	public Map<String, Object> values() { return v; }
	public Object getPkValue() { return v.get("id"); }
	public void set(String k, Object o) { v.put(k, o); }
	public Object get(String p) {
		int i = p.indexOf('.');
		if (i < 0) return v.get(p);
		return v.get(p.substring(0, i)) instanceof DynamicObject d ? d.get(p.substring(i + 1)) : null;
	}
	public String getString(String p) { Object o = get(p); return o == null ? null : String.valueOf(o); }
	public long getLong(String p) { return getBigDecimal(p).longValue(); }
	public int getInt(String p) { return getBigDecimal(p).intValue(); }
	public BigDecimal getBigDecimal(String p) { return num(get(p)); }
	public boolean getBoolean(String p) {
		Object o = get(p);
		if (o instanceof Boolean b) {
			return b;
		} else if (o instanceof Number) {
			return num(o).signum() != 0;
		} else {
			return "1".equals(String.valueOf(o)) || "true".equalsIgnoreCase(String.valueOf(o));
		}
	}
	public Date getDate(String p) { return get(p) instanceof Date d ? d : null; }
	public DynamicObject getDynamicObject(String p) { return get(p) instanceof DynamicObject d ? d : null; }
	public DynamicObjectCollection getDynamicObjectCollection(String p) { return get(p) instanceof DynamicObjectCollection c ? c : null; }
	private static BigDecimal num(Object o) {
		if (o instanceof DynamicObject d) o = d.getPkValue();
		if (o instanceof Boolean b) return b ? BigDecimal.ONE : BigDecimal.ZERO;
		String s = o == null ? "" : String.valueOf(o).trim();
		return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}
}
