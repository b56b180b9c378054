// Stand-in for the host platform.
package kd.bos.logging;
public class BizLog {
	public static void log(String s) { System.out.println(s); }
}
