// Stand-in for the host platform.
package kd.bos.dataentity.utils;
import java.util.Objects;
public class StringUtils {
	public static boolean isBlank(String s) { return s == null || s.isBlank(); }
	public static boolean equals(String a, String b) { return Objects.equals(a, b); }
}
