/*
 * Edit plugin for the tender bill. For tender-side callers it blocks opening without a tender
 * license, and it fills in the default tender template when none is set. It shows the encrypt
 * button only while a supplier task is still unprocessed, routes the answer and encrypt operations
 * to other pages, and stamps the origin before a save. After a successful audit it shows a success
 * notice and refreshes the views. Closing a saved, unfinished bill needs a Yes on a confirm, after
 * which the isExiting flag lets the repeated close pass.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.opencontrol.PdsOpenControlUtils;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

import org.apache.commons.lang3.StringUtils;

public class TndTenderBillEdit extends PdsBillCompTplEdit {

	/**
	 * Set only after the user answers Yes to the exit confirm; from then on beforeClosed lets
	 * every close through.
	 */
	private volatile boolean isExiting = false;

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String appId = e.getFormShowParameter().getAppId();
        String userType = RequestContext.get().getUserType();
        // Only tender-side callers are checked; a missing license cancels the open and shows
        // licenseMsg as the reason.
        if (PdsCommonUtils.isTnd(appId, userType)) {
            Map<String, Object> result = FeatureCheckUtil.checkTndFeature();
            boolean bl = (boolean) result.get("hasLicense");
            if (!bl) {
                e.setCancel(true);
                e.setCancelMessage(String.valueOf(result.get("licenseMsg")));
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String appId = getView().getFormShowParameter().getAppId();
        String userType = RequestContext.get().getUserType();
        // For new data, a missing license produces only a message and does not stop the bill.
        if (PdsCommonUtils.isTnd(appId, userType)) {
            Map<String, Object> result = FeatureCheckUtil.checkTndFeature();
            boolean bl = (boolean) result.get("hasLicense");
            if (!bl) {
                getView().showMessage(String.valueOf(result.get("licenseMsg")));
            }
        }
    }

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	    Object templateId = this.getModel().getValue("template");
	    // With no template on the model, the default template for the tender bill node is set
	    // before the data is bound.
	    if (null == templateId) {
	        //未设置模板时取默认模板
	        TemplateUtil.setDefaultTemplate(getModel(), PdsBizNodeEnums.TENDERBILL.getValue());
	    }
        String appId = getView().getFormShowParameter().getAppId();
        String userType = RequestContext.get().getUserType();
        // The encrypt check below runs after this one, so encrypt ends up visible whenever an
        // unprocessed supplier task exists, even for non-tender callers.
        if (!PdsCommonUtils.isTnd(appId, userType)) {
            getView().setVisible(Boolean.FALSE, new String[] {"answerque", "changequery", "bidchange", "encrypt"});
        }
        Boolean isExists = PdsOpenControlUtils.isExistsSupUnProcessTask(this.getModel().getDataEntity());
        if (isExists) {
            getView().setVisible(true, new String[]{"encrypt"});
        } else {
            getView().setVisible(false, new String[]{"encrypt"});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
		// When the operation is already cancelled, no routing or origin stamping happens.
		if (args.isCancel()) { //校验未通过
			return;
		}
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        String operateKey = abstractOperate.getOperateKey();
        switch (operateKey) {
            case "answer":
                PdsQuestionFacade.openQuestionList(getView(), this.getModel(), "tnd_question", false);
            	break;
        	case "encrypt":
        		OpenFormUtils.openListPage(getView(), "tnd_supencryptdetail", ShowType.MainNewTabPage, null, TndQuoteUtil.getProjectAndSupplierFilter(getView()), null);
        		break;
        	case "save":
        		// Stamped before the save executes, so the stored origin is "2" for tender-side
        		// callers and "1" for all others.
        		if (PdsCommonUtils.isTnd(this.getView().getFormShowParameter().getAppId(), RequestContext.get().getUserType())) {
                   this.getModel().setValue("origin", "2");
               } else {
                   this.getModel().setValue("origin", "1");
               }
               break;
        }
	}

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String key = evt.getOperateKey();
        // A successful submit suppresses the platform's default result message.
        if ("submit".equals(key)) {
            OperationResult operationResult = evt.getOperationResult();
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
            }
        }

        // Only when the model's billstatus reads as audited: the default message is replaced by
        // supplier name, project bid name and the bid-success text on three lines.
        if ("audit".equals(key) && BillStatusEnum.AUDIT.getVal().equals(this.getModel().getValue("billstatus"))) {
            OperationResult operationResult = evt.getOperationResult();
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(this.getModel().getDataEntity().getString("supplier.name"));
            sb.append('\n');
            sb.append(this.getModel().getDataEntity().getString("project.bidname"));
            sb.append('\n');
            sb.append(ResManager.loadKDString("投标成功。", "TndTenderBillEdit_2", "scm-tnd-formplugin", new Object[0]));
            this.getView().showSuccessNotification(sb.toString());
        }

        // A successful audit or unaudit refreshes the parent view and this form so both show the
        // new status.
        if (("audit".equals(key) || "unaudit".equals(key))) {
            if (evt.getOperationResult() != null && evt.getOperationResult().isSuccess()) {
                PdsCommonUtils.refreshParentView(this.getView());
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);

        // Only the exit flag is checked here; a close already cancelled by super still goes
        // through the checks below.
        if (this.isExiting) {
            return;
        }

        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        String bizStatus = this.getModel().getDataEntity().getString("bizstatus");
        // Only a saved bill with bizstatus A or B is guarded; every other status combination
        // closes without a prompt.
        if (!BillStatusEnum.SAVE.getVal().equals(billStatus) || !("A".equals(bizStatus) || "B".equals(bizStatus))) {
            //非保存状态，或业务状态不为A、B时不限制离开.
            return;
        }

        // The value "1" marks a close raised by a value-change callback, which is allowed without
        // asking.
        String callBackId = this.getPageCache().get("pdsCompDataChangeCallBackKey");
        if ("1".equals(callBackId)) {
            //如果是值变化回调产生的close是1.则不处理.
            return;
        }

        // The close is cancelled and reissued only from confirmCallBack once the user picks Yes.
        evt.setCancel(true);
        this.getView().showConfirm(ResManager.loadKDString("您当前处理的项目未完成投标，请进行投标或保存数据，是否继续退出？",
                "TndTenderBillEdit_3", "scm-tnd-formplugin", new Object[0]),
                MessageBoxOptions.YesNo,
                ConfirmTypes.Default,
                new ConfirmCallBackListener("exit"));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // isExiting is set before close is invoked so the re-entered beforeClosed returns at once
        // instead of prompting again.
        if (StringUtils.equals("exit", evt.getCallBackId()) && evt.getResult().equals(MessageBoxResult.Yes)) {
            this.isExiting = true;
            this.getView().invokeOperation("close");
        }
    }

}
