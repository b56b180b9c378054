package kd.scm.common.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ParamUtil {

    /**
     * an app parameter from the host's parameter store, null when unset
     */
    public static Object getParamObj(String appId, String key) {
        return SystemParamServiceHelper.getAppParameter(appId, key);
    }
}
