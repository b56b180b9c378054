/*
 * Gives the question and clarification form plug-ins one set of handlers: page setup, picker
 * filters for project, package and invited supplier, clearing of dependent fields when the project
 * changes, and checks and follow-ups around operations. The clarify methods delegate to the query
 * ones, so both bill types share one filter logic; only pageInit differs, by whether the user's
 * supplier is filled in. The handlers read and write the view's own data model, and the package
 * and supplier pickers depend on the project being chosen first.
 */
package kd.scm.pds.common.question;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * Shared logic of questions (tnd_question) and clarifications (tnd_clarify); only a question takes its
 * supplier from the user.
 */
public class PdsQuestionFacade {

    public static void queryPageInit(IFormView view) {
        pageInit(view, true);
    }

    public static void clarifyPageInit(IFormView view) {
        pageInit(view, false);
    }

    public static void clarifyFilter(IFormView view, BeforeF7SelectEvent evt) {
        queryFilter(view, evt);
    }

    public static void clarifyPrgChg(IFormView view, PropertyChangedArgs evt) {
        queryPrgChg(view, evt);
    }

    public static void clarifyHandle(IFormView view, BeforeDoOperationEventArgs evt) {
        queryHandle(view, evt);
    }

    private static void pageInit(IFormView view, boolean isQuery) {
        IDataModel model = view.getModel();
        DynamicObject bill = model.getDataEntity();
        // A primary key of 0 marks a bill that is not yet saved, and only then are defaults filled
        // in.
        if (PdsCommonUtils.object2Long(bill.getPkValue()) == 0) {
            long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "projectid"));
            // The project comes from the custom parameter projectid; a missing or non-numeric
            // value gives 0 and leaves the field empty.
            if (projectId > 0) {
                model.setValue("project", projectId);
            }
            // Questions take the first of the user's suppliers; clarifications skip the lookup.
            List<Long> sups = isQuery ? PdsCommonUtils.getSupplierByUserOfBizPartner() : null;
            if (sups != null && !sups.isEmpty()) {
                model.setValue("supplier", sups.get(0));
            }
        } else if (!BillStatusEnum.SAVE.getVal().equals(bill.getString("billstatus"))) {
            // Read-only here: the pickers are disabled and save/submit hidden, so nothing can be changed or
            // stored again.
            view.setEnable(false, "project", "package", "supplierscope", "supplier");
            view.setVisible(false, "bar_save", "bar_submit");
        }
    }

    public static void queryFilter(IFormView view, BeforeF7SelectEvent evt) {
        long projectId = view.getModel().getDataEntity().getLong("project.id");
        switch (evt.getProperty().getName()) {
            case "project":
                // The user's projects: invited by letter (scheme tnd_project) or applied for (scheme tnd_apply).
                QFilter invited = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_project", view, null);
                QFilter apply = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply", view, null);
                // Either scheme may be unregistered. When both exist, the invitation and apply
                // filters are joined with or, so a project qualifies through either one.
                if (invited == null) {
                    invited = apply;
                } else if (apply != null) {
                    invited.or(apply);
                }
                // With no scheme at all, the filter asks for id 0, which keeps the picker from
                // listing every project.
                evt.addCustomQFilter(invited != null ? invited : new QFilter("id", "=", 0L));
                break;
            case "package":
                // A package needs a chosen project; otherwise the picker is cancelled and a tip is
                // shown.
                if (projectId == 0) {
                    evt.setCancel(true);
                    view.showTipNotification(noProject());
                    return;
                }
                // Packages are src_package rows linking their project as `project`.
                evt.addCustomQFilter(new QFilter("project", "=", projectId));
                break;
            case "supplierscope":
                // Invited suppliers: the bd_supplier behind each tnd_inviteletter of the project.
                String pro = SupplierUtil.getSupProBySupType(SupplierUtil.getSupType(null)) + ".id";
                List<Long> ids = new ArrayList<>();
                for (DynamicObject row : QueryServiceHelper.query("tnd_inviteletter", pro,
                        new QFilter[] { new QFilter("project", "=", projectId) })) {
                    ids.add(row.getLong(pro));
                }
                evt.addCustomQFilter(new QFilter("id", "in", ids));
                break;
            default:
        }
    }

    public static void queryPrgChg(IFormView view, PropertyChangedArgs evt) {
        if ("project".equals(evt.getProperty().getName())) {
            // Clearing package and supplier scope stops them from pointing at the old project's
            // records.
            view.getModel().setValue("package", null);
            view.getModel().setValue("supplierscope", null);
        }
    }

    public static void queryHandle(IFormView view, BeforeDoOperationEventArgs evt) {
        // Any operation routed here is stopped while the project is empty.
        if (view.getModel().getDataEntity().getDynamicObject("project") == null) {
            // The host shows the cancel message.
            evt.setCancel(true);
            evt.setCancelMessage(noProject());
        }
    }

    public static void doSubmitAfterSubmit(IFormView view, AfterDoOperationEventArgs args) {
        // The parent list is refreshed only after a successful submit, so that it shows the new
        // state.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            PdsCommonUtils.refreshParentView(view);
        }
    }

    public static void auditAfterSave(IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // Audit starts only when the save has succeeded, which makes save and audit one step
            // for the user.
            view.invokeOperation("audit");
        }
    }

    public static void openQuestionList(IFormView view, IDataModel model, String entity, boolean isPur) {
        DynamicObject bill = model.getDataEntity();
        QFilter filter = new QFilter("project", "=", bill.getLong("project.id"));
        // A purchaser sees every bill of the project; a supplier sees only its own supplier's
        // bills.
        if (!isPur) {
            filter.and("supplier", "=", bill.getLong("supplier.id"));
        }
        OpenFormUtils.openListPage(view, entity, ShowType.MainNewTabPage, null, filter, null);
    }

    private static String noProject() {
        return ResManager.loadKDString("请先选择项目。", "PdsQuestionFacade_0", "scm-tnd-formplugin");
    }
}
