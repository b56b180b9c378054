/*
 * Runs the clarification form by passing each form event to PdsQuestionFacade: page setup after
 * binding, F7 list filtering, field changes, handling before save or submit, and follow-up after
 * them. registerListener attaches this plugin as the F7 listener on the project, package and
 * supplierscope controls, skipping any that are absent. That attachment is what routes their
 * lookups to beforeF7Select.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.question.PdsQuestionFacade;

public class TndClarifyEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
     /**
     * 打开界面时初始化澄清页面
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PdsQuestionFacade.clarifyPageInit(this.getView());
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        PdsQuestionFacade.clarifyFilter(this.getView(), evt);
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
    	PdsQuestionFacade.clarifyPrgChg(this.getView(), evt);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
    	AbstractOperate operate = (AbstractOperate) evt.getSource();
        //操作类型
        String opKey = operate.getOperateKey();
        // Only save and submit reach clarifyHandle before the operation runs, and it is given the
        // event itself; every other key passes through untouched.
        switch (opKey) {
      case "submit":
      case "save":
          // 保存提交单据之前处理澄清数据
      	PdsQuestionFacade.clarifyHandle(this.getView(), evt);
      	 break;
      	 default:
      		break;
      }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        //操作类型
        String opKey = args.getOperateKey();
        // 保存提交单据之后附加操作处理
        switch (opKey) {
            case "submit":
            	PdsQuestionFacade.doSubmitAfterSubmit(this.getView(), args);
            	 break;
            case "save":
                PdsQuestionFacade.auditAfterSave(this.getView(), args);
                break;
            default:
                break;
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
