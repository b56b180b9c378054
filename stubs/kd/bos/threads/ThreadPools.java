// Stand-in for the host platform.
package kd.bos.threads;
import java.util.concurrent.*;
public class ThreadPools {
	public static ExecutorService newCachedExecutorService(String name, int core, int max) {
		// The max argument has no effect here, because the unbounded queue takes every task once
		// the core threads are busy, so no thread beyond core is ever started.
		ThreadPoolExecutor p = new ThreadPoolExecutor(core, max, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
		p.allowCoreThreadTimeOut(true);
		return p;
	}
}
