/*
 * Returns a record's primary key as a long through PdsCommonUtils.object2Long, so a null record or
 * a non-numeric key gives 0.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrmCommonUtil {

    /**
     * id of the record, 0 for null
     */
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : PdsCommonUtils.object2Long(obj.getPkValue());
    }
}
