// Stand-in for the host platform: the licence service; it grants no feature, ever.
package kd.bos.servicehelper.license;
public class LicenseServiceHelper {
	public static LicenseCheckResult checkFeature(String feature) {
		return new LicenseCheckResult(Boolean.FALSE, "No licence for feature " + feature + ": this host grants none.");
	}
}
