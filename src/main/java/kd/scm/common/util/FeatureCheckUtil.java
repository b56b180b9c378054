/*
 * Asks the license service whether the tendering feature "scm_tnd" is licensed and packs the
 * answer into a map under the keys hasLicense and licenseMsg.
 */
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.license.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class FeatureCheckUtil {

    /**
     * licence of the tendering feature "scm_tnd": hasLicense (Boolean), licenseMsg (String)
     */
    public static Map<String, Object> checkTndFeature() {
        LicenseCheckResult checkResult = LicenseServiceHelper.checkFeature("scm_tnd");
        Map<String, Object> result = new HashMap<>();
        // A null or false license flag both become false, so hasLicense is never null.
        result.put("hasLicense", Boolean.TRUE.equals(checkResult.getHasLicense()));
        result.put("licenseMsg", checkResult.getMsg());
        return result;
    }
}
