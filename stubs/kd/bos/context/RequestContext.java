// Stand-in for the host platform.
package kd.bos.context;
public class RequestContext {
	private static volatile RequestContext cur = new RequestContext(0, "");
	private final long userId;
	private String userType;
	private RequestContext(long userId, String userType) { this.userId = userId; this.userType = userType; }
	public static RequestContext get() { return cur; }
	public static void set(long userId, String userType) { cur = new RequestContext(userId, userType); }
	public long getCurrUserId() { return userId; }
	public String getUserType() { return userType; }
}
