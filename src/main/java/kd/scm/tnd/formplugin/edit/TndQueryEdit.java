/*
 * Hands the question bill's behaviour to PdsQuestionFacade: page setup after binding, picker
 * filtering, field-change handling, and work before and after save and submit. beforeF7Select only
 * runs because registerListener attaches this plugin to the project, package and supplierscope
 * pickers. Any picker the view lacks is skipped.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.question.PdsQuestionFacade;

public class TndQueryEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        PdsQuestionFacade.queryPageInit(this.getView());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Reached only from the three pickers registered below; the facade gets the view and the
        // event for the picker being opened.
        PdsQuestionFacade.queryFilter(this.getView(), evt);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // Every field change goes to the facade, which receives the view and the change event.
        PdsQuestionFacade.queryPrgChg(this.getView(), evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        // The submit case has no break and falls through into save, so both operations go through
        // queryHandle before they run, and any other key does nothing.
        switch (opKey) {
            case "submit":
            case "save":
                PdsQuestionFacade.queryHandle(this.getView(), evt);
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        // A completed submit calls doSubmitAfterSubmit and a completed save calls auditAfterSave;
        // other keys do nothing.
        switch (opKey) {
            case "submit":
            	PdsQuestionFacade.doSubmitAfterSubmit(this.getView(), args);
                break;
            case "save":
            	PdsQuestionFacade.auditAfterSave(this.getView(), args);
                break;
            default:
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit projectBase = this.getView().getControl("project");
        if (null != projectBase) {
            projectBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit packageBase = this.getView().getControl("package");
        if (null != packageBase) {
            packageBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplierscope = this.getView().getControl("supplierscope");
        if (null != supplierscope) {
            supplierscope.addBeforeF7SelectListener(this);
        }

    }
}
