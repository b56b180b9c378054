// Stand-in for the host platform.
package kd.bos.servicehelper.license;
public class LicenseCheckResult {
	private Boolean has;
	private String msg;
	public LicenseCheckResult(Boolean has, String msg) { this.has = has; this.msg = msg; }
	public Boolean getHasLicense() { return has; }
	public String getMsg() { return msg; }
}
