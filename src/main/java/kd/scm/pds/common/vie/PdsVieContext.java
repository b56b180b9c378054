/*
 * Carries one bidding hall session through the extension plug-ins. The view, project id, supplier
 * id and round text are fixed at construction. Verify, message and handle type are mutable results
 * that steps such as quote verification fill in for later steps to read.
 */
package kd.scm.pds.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/** Online bidding context: hall view, project, supplier, round (text), verify result, message, handle type. */
public class PdsVieContext extends ExtPluginContext {
    private final long projectId;
    private final long supplierId;
    private final String turns;
    /**
     * Defaults to false, so a context counts as unverified until a verification step sets it.
     */
    private boolean verify;
    private String message;
    private String handleType;

    public PdsVieContext(IFormView view, long projectId, long supplierId, String turns) {
        setView(view);
        this.projectId = projectId;
        this.supplierId = supplierId;
        this.turns = turns;
    }

    public long getProjectId() {
        return projectId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public String getTurns() {
        return turns;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    /** The project (tnd_project) as stored now, or null. */
    public DynamicObject getProject() {
        // Each call loads the project again from storage and nothing is cached, so callers see the
        // current bid status and end date; an id of 0 returns null without a query.
        return projectId == 0 ? null : BusinessDataServiceHelper.loadSingle(projectId, "tnd_project");
    }
}
