// Stand-in for the host platform.
package kd.bos.entity.datamodel;
import java.util.*;
public class TableValueSetter {
	final Map<Integer, Map<String, Object>> rows = new TreeMap<>();
	public void set(String field, Object value, int row) { rows.computeIfAbsent(row, k -> new LinkedHashMap<>()).put(field, value); }
}
