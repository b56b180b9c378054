// Stand-in for the host platform.
package kd.bos.dataentity.serialization;
import com.google.gson.Gson;
public class SerializationUtils {
	private static final Gson G = new Gson();
	public static String toJsonString(Object o) { return G.toJson(o); }
}
