/*
 * Builds the bidding hall's context from the view's projectid, supplierid and vieturns custom
 * params.
 */
package kd.scm.tnd.common.vie;

import kd.bos.form.IFormView;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/** Builds the bidding context from the hall's custom params projectid, supplierid, vieturns. */
public class TndVieFactory {
    public static PdsVieContext createVieContext(IFormView view) {
        // Passes "1" to object2String as the fallback round for vieturns; both ids go through
        // object2Long.
        return new PdsVieContext(view,
                PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "projectid")),
                PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "supplierid")),
                PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(view, "vieturns"), "1"));
    }
}
