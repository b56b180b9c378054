// Stand-in for the host platform.
package kd.bos.fileservice;
import java.util.concurrent.atomic.AtomicLong;
import kd.bos.orm.MemoryStore;
public class FileServiceFactory {
	private static final AtomicLong N = new AtomicLong();
	public static String saveTemp(String name, byte[] data) { return upload("tempfile/" + N.incrementAndGet() + "/" + name, data); }
	public static boolean isTemp(String url) { return url != null && url.startsWith("tempfile/"); }
	public static byte[] read(String url) { return url == null ? null : MemoryStore.FILES.get(url); }
	public static String upload(String path, byte[] data) { MemoryStore.FILES.put(path, data == null ? new byte[0] : data); return path; }
}
