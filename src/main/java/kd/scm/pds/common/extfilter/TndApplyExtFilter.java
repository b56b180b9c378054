package kd.scm.pds.common.extfilter;

/** Scheme tnd_apply: projects for which the user's suppliers hold a tnd_apply record. */
public class TndApplyExtFilter extends TndProjectExtFilter {

    @Override
    protected String getBillEntity() {
        return "tnd_apply";
    }
}
