// Stand-in for the host platform.
package kd.bos.orm.query;
import com.google.gson.*;
import java.math.BigDecimal;
import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
public class QFilter {
	private static final Gson G = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private String property, compare;
	private Object value;
	private List<String> ops = new ArrayList<>();
	private List<QFilter> parts = new ArrayList<>();
	public QFilter(String property, String cp, Object value) {
		this.property = property;
		compare = cp.trim().toLowerCase();
		if (value instanceof DynamicObject d) value = d.getPkValue();
		if (value instanceof Character) value = value.toString();
		if (value instanceof Object[] a) value = Arrays.asList(a);
		this.value = value;
	}
	public QFilter and(QFilter f) { return add("and", f); }
	public QFilter and(String p, String cp, Object v) { return and(new QFilter(p, cp, v)); }
	public QFilter or(QFilter f) { return add("or", f); }
	public QFilter or(String p, String cp, Object v) { return or(new QFilter(p, cp, v)); }
	private QFilter add(String op, QFilter f) { if (f != null) { ops.add(op); parts.add(f); } return this; }
	public QFilter copy() {
		QFilter q = new QFilter(property, compare, value);
		for (int i = 0; i < parts.size(); i++) q.add(ops.get(i), parts.get(i).copy());
		return q;
	}
	public QFilter[] toArray() { return new QFilter[] { this }; }
	public String toSerializedString() { return G.toJson(this); }
	public static QFilter fromSerializedString(String s) { return G.fromJson(s, QFilter.class); }
	public String toString() {
		String s = property + " " + compare + " " + value;
		for (int i = 0; i < parts.size(); i++) s = "(" + s + ") " + ops.get(i) + " (" + parts.get(i) + ")";
		return s;
	}
	// host part: the whole chain, left to right
	public boolean test(DynamicObject row) {
		boolean r = leaf(row);
		for (int i = 0; i < parts.size(); i++) r = "and".equals(ops.get(i)) ? r && parts.get(i).test(row) : r || parts.get(i).test(row);
		return r;
	}
	private boolean leaf(DynamicObject row) {
		List<Object> vals = new ArrayList<>();
		walk(row, property.split("\\."), 0, vals);
		for (Object x : vals) if (match(x)) return true;
		return false;
	}
	private static void walk(Object o, String[] s, int i, List<Object> out) {
		if (o instanceof Collection<?> col) for (Object e : col) walk(e, s, i, out);
		else if (i == s.length) out.add(o instanceof DynamicObject d ? d.getPkValue() : o);
		else walk(o instanceof DynamicObject d ? d.get(s[i]) : null, s, i + 1, out);
	}
	private boolean match(Object x) {
		switch (compare) {
		case "=": return eq(x, value);
		case "!=": return !eq(x, value);
		case "in":
			for (Object e : value instanceof Collection<?> col ? col : Collections.singletonList(value)) if (eq(x, e)) return true;
			return false;
		// Only =, != and in are handled here; other operators that the platform's QFilter accepts,
		// such as > or like, throw instead.
		default: throw new IllegalArgumentException(compare);
		}
	}
	private static boolean eq(Object a, Object b) {
		if (a == null || b == null) { String k = key(a == null ? b : a); return k.isEmpty() || "0".equals(k); }
		return key(a).equals(key(b));
	}
	private static String key(Object o) {
		if (o instanceof Boolean b) return b ? "1" : "0";
		if (o instanceof Number n) return new BigDecimal(n.toString()).stripTrailingZeros().toPlainString();
		if (o instanceof Date d) return String.valueOf(d.getTime());
		return o == null ? "" : String.valueOf(o);
	}
	// host part: ordering used by sorting (numbers by value, links by id)
	public static int cmp(Object a, Object b) {
		if (a instanceof DynamicObject d) a = d.getPkValue();
		if (b instanceof DynamicObject d) b = d.getPkValue();
		if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof Number || b instanceof Number) {
			try { return new BigDecimal(key(a).trim()).compareTo(new BigDecimal(key(b).trim())); } catch (NumberFormatException e) { }
		}
		return key(a).compareTo(key(b));
	}
}
