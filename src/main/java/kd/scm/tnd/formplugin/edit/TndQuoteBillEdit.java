/*
 * Edit plugin for the quote bill. For tender-side callers, it blocks opening when there is no
 * tender feature license. It also shows or hides toolbar items based on the bill's compete and
 * finish flags, and routes the answer, analyse and encrypt operations to other pages. Before a
 * save it sets the bill's origin, and after a successful viehall operation it opens the online
 * bidding hall. Closing a saved, unfinished bill is held back by a Yes/No confirm, and the
 * isExiting flag, set only in confirmCallBack, lets the second close through beforeClosed.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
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
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.opencontrol.PdsOpenControlUtils;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.tnd.common.util.TndListFilterUtil;

import org.apache.commons.lang3.StringUtils;

public class TndQuoteBillEdit extends PdsBillCompTplEdit {

	/**
	 * Stays false until the user answers Yes to the exit confirm; once true, beforeClosed stops
	 * cancelling closes for this plugin instance.
	 */
	private volatile boolean isExiting = false;

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String appId = e.getFormShowParameter().getAppId();
        String userType = RequestContext.get().getUserType();
        // The license check runs only when isTnd accepts this app id and user type; other callers
        // open with no check.
        if (PdsCommonUtils.isTnd(appId, userType)) {
            Map<String, Object> result = FeatureCheckUtil.checkTndFeature();
            // Without a license the open is cancelled, and the map's licenseMsg entry becomes the
            // cancel reason.
            boolean bl = (boolean) result.get("hasLicense");
            if (bl) {
                TndListFilterUtil.getProjectByIsConfirm();
                Long pkId = 0l;
                BillShowParameter showParam = (BillShowParameter) e.getSource();
                Object pkIdStr = showParam.getPkId();
                // The primary key may arrive as a String or a Long; any other type, null included,
                // leaves pkId at 0.
                if (pkIdStr instanceof String) {
                    pkId = Long.parseLong(String.valueOf(pkIdStr));
                } else if (pkIdStr instanceof Long) {
                    pkId = (Long) pkIdStr;
                }
            } else {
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
        if (PdsCommonUtils.isTnd(appId, userType)) {
            Map<String, Object> result = FeatureCheckUtil.checkTndFeature();
            boolean bl = (boolean) result.get("hasLicense");
            // A missing license at this point only shows a message; unlike preOpenForm, it does
            // not stop the new bill.
            if (!bl) {
                getView().showMessage(String.valueOf(result.get("licenseMsg")));
            }
        }
    }
    
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		boolean iscompete = (Boolean) this.getModel().getValue("iscompete");
		// On compete bills, an unfinished bid hides audit, unaudit and save, while a finished bid
		// keeps them and hides the bidding hall button instead.
		if (iscompete) {
			boolean isFinish = (Boolean) this.getModel().getValue("isfinish");
			boolean isVisible = true;
			if (!isFinish) {
				isVisible = false;
			} else {
				// 电子竞价已结束提价隐藏控制
				getView().setVisible(false, new String[] { "bar_viehall" });
			}
			getView().setVisible(isVisible, new String[] { "bar_audit", "bar_unaudit", "bar_save" });
		}
        String appId = getView().getFormShowParameter().getAppId();
        String userType = RequestContext.get().getUserType();
        // afterBindData follows beforeBindData, so for non-tender callers this hides encrypt even
        // when beforeBindData showed it.
        if (!PdsCommonUtils.isTnd(appId, userType)) {
            getView().setVisible(Boolean.FALSE,
                    new String[]{"answerque", "changequery", "bidchange", "encrypt", "bar_viehall", "bar_vieanalyse"});
        }
	}

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Encrypt is shown only while the data entity still has a supplier task that is not yet
        // processed.
        Boolean isExists = PdsOpenControlUtils.isExistsSupUnProcessTask(this.getModel().getDataEntity());
        if (isExists) {
            getView().setVisible(true, new String[]{"encrypt"});
        } else {
            getView().setVisible(false, new String[]{"encrypt"});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // When super or an earlier handler has already cancelled the operation, none of the
        // routing below runs.
        if (evt.isCancel()) { //校验未通过
            return;
        }
        AbstractOperate abstractOperate = (AbstractOperate) evt.getSource();
        String operateKey = abstractOperate.getOperateKey();
        switch (operateKey) {
            case "answer":
                PdsQuestionFacade.openQuestionList(getView(), this.getModel(), "tnd_question", false);
                break;
            case "analyse":
                OpenFormUtils.openListPage(getView(), "tnd_vieanalyze", ShowType.MainNewTabPage, null, TndQuoteUtil.getProjectAndSupplierFilter(getView()), null);
                break;
            case "encrypt":
                OpenFormUtils.openListPage(getView(), "tnd_supencryptdetail", ShowType.MainNewTabPage, null, TndQuoteUtil.getProjectAndSupplierFilter(getView()), null);
                break;
            // Because origin is set before the save executes, the value is stored with the bill:
            // "2" for tender-side callers, "1" otherwise. Other operation keys pass through
            // untouched.
            case "save":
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
        // The viehall branch ends with its own return, so it skips the submit and audit handling
        // below, and a failed viehall opens nothing.
        if (Objects.equals(key, "viehall")) {
            if (!evt.getOperationResult().isSuccess()) {
                return;
            }
            Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue()));
            if (paraMap != null) {
                String projectId = paraMap.get("projectid").toString();
                String vieturns = paraMap.get("vieturns").toString();
                // An already open bidding page is looked up under a key built from the parent
                // view, the entity name and projectId_vieturns; project 1001 in round 2 gives
                // "1001_2". When nothing is pooled, an empty target page id is passed.
                String targetPageId = PdsCommonUtils.object2String(PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(this.getView().getParentView(), "tnd_quotebill", projectId + '_' + vieturns)), "");
                OpenFormUtils.openDynamicPage(getView(), "tnd_vie_online", ShowType.MainNewTabPage, paraMap, null, targetPageId);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择有效的电子竞价项目。", "TndQuoteBillEdit_2", "scm-tnd-formplugin", new Object[0]));
            }
            return;
        }
        // A successful submit suppresses the platform's default result message.
        if ("submit".equals(key)) {
            OperationResult operationResult = evt.getOperationResult();
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
            }
        }

        // This runs only when the model's billstatus reads as audited, and it replaces the default
        // message with a three-line notice: supplier name, project bid name and the success text.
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
            sb.append(ResManager.loadKDString("报价成功。", "TndQuoteBillEdit_3", "scm-tnd-formplugin", new Object[0]));
            this.getView().showSuccessNotification(sb.toString());
        }

        // After a successful audit or unaudit, both the parent view and this form are refreshed so
        // they show the new status.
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

        // Nothing is checked once the user has confirmed exit or the close is already cancelled.
        if (this.isExiting || evt.isCancel()) {
            return;
        }

        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        String bizStatus = this.getModel().getDataEntity().getString("bizstatus");
        // Only a saved bill with bizstatus A or B is guarded; for example, a saved bill with
        // bizstatus C, or any bill not in the saved state, closes freely.
        if (!BillStatusEnum.SAVE.getVal().equals(billStatus) || !("A".equals(bizStatus) || "B".equals(bizStatus))) {
            //非保存状态，或业务状态不为A、B时不限制离开.
            return;
        }

        // A cached "1" under this key marks a close raised by a value-change callback, which is
        // let through.
        String callBackId = this.getPageCache().get("pdsCompDataChangeCallBackKey");
        if ("1".equals(callBackId)) {
            //如果是值变化回调产生的close是1.则不处理.
            return;
        }

        // The close is cancelled first and is only issued again from confirmCallBack when the user
        // picks Yes.
        evt.setCancel(true);
        this.getView().showConfirm(ResManager.loadKDString("您当前处理的项目未完成报价，请进行报价或保存数据，是否继续退出？",
                "TndQuoteBillEdit_4", "scm-tnd-formplugin", new Object[0]),
                MessageBoxOptions.YesNo,
                ConfirmTypes.Default,
                new ConfirmCallBackListener("exit"));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // The flag must be set before invoking close; otherwise the re-entered beforeClosed would
        // cancel again and prompt once more.
        if (StringUtils.equals("exit", evt.getCallBackId()) && evt.getResult().equals(MessageBoxResult.Yes)) {
            this.isExiting = true;
            this.getView().invokeOperation("close");
        }
    }

}
